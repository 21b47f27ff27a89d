/*
 * Represents one log message with its sender, text, creation time and display settings, and saves
 * and restores it as text lines. writeTo emits seven lines of the form "protocol <index> <key>
 * <value>", quoting the three string fields. readFrom takes one tokenized line per call and fills
 * the single field its key names, so an entry is rebuilt by feeding it every line that carries its
 * index.
 */
package de.dravilix.perfectprofile.global.protocol;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProtocolEntry {

	public String sender, text, time;
	public boolean debug = false;
	public int type = 0;
	public int icon = -1;
	public int color = 0;
	
	public ProtocolEntry(String sender, String text, boolean debug, int type, int icon, int color) {
		/* aktuellen Zeitpunkt ermitteln */
		Date currentTime = new Date();
		/* time formatieren */
		SimpleDateFormat formatter = new SimpleDateFormat();
		// Uses SimpleDateFormat's default pattern for the default locale, so the stored text
		// depends on device settings.
		time = formatter.format(currentTime);
		
		this.sender = sender;
		this.text = text;
		this.debug = debug;
		this.type = type;
		this.icon = icon;
		this.color = color;
	}
	
	public void writeTo(Context context, FileOutputStream out, int index) 
				throws IOException {
		// For index 2, every line starts with "protocol 2 ".
		String pref = "protocol " + Integer.toString(index) + " ";
		
		String temp = pref + "protocol_sender" + " \"" + sender + "\"\n";
		out.write(temp.getBytes());

		temp = pref + "protocol_text" + " \"" + text + "\"\n";
		out.write(temp.getBytes());

		temp = pref + "protocol_time" + " \"" + time + "\"\n";
		out.write(temp.getBytes());
		
		temp = pref + "protocol_debug" + " " + Boolean.toString(debug) + "\n";
		out.write(temp.getBytes());

		temp = pref + "protocol_type" + " " + Integer.toString(type) + "\n";
		out.write(temp.getBytes());
		
		temp = pref + "protocol_icon" + " " + Integer.toString(icon) + "\n";
		out.write(temp.getBytes());

		temp = pref + "protocol_color" + " " + Integer.toString(color) + "\n";
		out.write(temp.getBytes());		
	}
	
	@SuppressWarnings("rawtypes")
	public void readFrom(Context context, ArrayList data, int index) {
		
		// Lines with fewer than four tokens, another keyword or a different index are ignored; a
		// non-numeric index or numeric value throws NumberFormatException.
		if (data.size() < 4)
			return;
		
		if (!((String) data.get(0)).equals("protocol"))
			return;
		
		/* Eintrag mit anderem Index? */
		if (Integer.parseInt((String) data.get(1)) != index)
			return;

		String key = (String) data.get(2);
		String value = (String) data.get(3);
		// Lower-casing makes the debug flag case-insensitive; any value other than true clears it.
		String trim = value.toLowerCase();
		
		if (key.equals("protocol_sender"))
			sender = value;
		else if (key.equals("protocol_text"))
			text = value;
		else if (key.equals("protocol_time"))
			time = value;
		
		else if (key.equals("protocol_debug"))
			if (trim.equals("true"))
				debug = true;
			else debug = false;
		
		else if (key.equals("protocol_type"))
			type = Integer.parseInt(value);
		
		else if (key.equals("protocol_icon"))
			icon = Integer.parseInt(value);
		
		else if (key.equals("protocol_color"))
			color = Integer.parseInt(value);
	}
}
