package de.dravilix.perfectprofile.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * Runs shell commands as root and looks up binder transaction codes of hidden system services.
 */
public class RootUtils {

	/**
	 * Runs the command through su and returns its output, or "ERROR" when su cannot be started or
	 * the command fails.
	 */
	public static String runAsRoot(Context context, String cmd) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(cmd + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();

			StringBuilder output = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append("\n");
			}
			reader.close();

			if (process.waitFor() != 0)
				return "ERROR";
			return output.toString();
		} catch (Exception e) {
			return "ERROR";
		}
	}

	/**
	 * Reads the static TRANSACTION_<method> field of <iface>$Stub; -1 if it is not found.
	 */
	public static int getTransactionCode(String iface, String method) {
		try {
			Class<?> stub = Class.forName(iface + "$Stub");
			Field field = stub.getDeclaredField("TRANSACTION_" + method);
			field.setAccessible(true);
			return field.getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
