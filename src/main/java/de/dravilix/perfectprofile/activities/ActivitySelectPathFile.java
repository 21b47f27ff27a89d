/*
 * File and folder chooser. The caller passes the start folder in extraPath, the kind of selection
 * in selectStyle (1 open a file, 2 open a folder, 4 save a file, see FileSelectionMode.createMode),
 * the file name ending in extraFileFilter and the screen title in extraTitle. The mode decides which
 * entries are listed (it is the FileFilter), what a tap on an entry does and which controls are
 * shown; the chosen path goes back as pathResult with RESULT_OK, see FileSelectionMode.returnResult.
 * Back leaves with RESULT_CANCELED.
 */
package de.dravilix.perfectprofile.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ActivitySelectPathFile extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener
{
    private FileSelectionMode mode = null;
    private File currentPath = null;
    /**
     * The files shown in the list, in list order; the first one is the parent folder ("..")
     * unless the current folder is the root.
     */
    private ArrayList<File> files = new ArrayList<File>();
    private ArrayAdapter<String> listAdapter = null;
    private TextView pathView = null;
    private android.support.v7.app.ActionBar actionBar = null;

    // ***********************************************************
    // On creating the activity, fill it with data
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_path_file);

        // Get parameters from caller
        String path = getIntent().getStringExtra("extraPath");
        int style = getIntent().getIntExtra("selectStyle", 1);
        String filter = getIntent().getStringExtra("extraFileFilter");
        String title = getIntent().getStringExtra("extraTitle");
        if (title != null)
            setTitle(title);

        pathView = (TextView) findViewById(R.id.select_path_current);
        ListView fileList = (ListView) findViewById(R.id.select_path_list);
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        fileList.setAdapter(listAdapter);
        fileList.setOnItemClickListener(this);

        // The mode shows its own controls (select folder button or file name and save button)
        mode = FileSelectionMode.createMode(style, filter, this);
        mode.setupViews();

        browseTo(new File(path));

        // Show ActionBar
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
    // ***********************************************************
    // Shows the content of the given folder, filtered by the mode and sorted folders first
    public void browseTo(File dir)
    {
        currentPath = dir;
        pathView.setText(dir.getAbsolutePath());

        files.clear();
        listAdapter.clear();
        // The parent folder comes first, as ".."
        File parent = dir.getParentFile();
        if (parent != null)
        {
            files.add(parent);
            listAdapter.add("..");
        }
        // listFiles gives null for a folder that cannot be read, which is shown empty
        File[] content = dir.listFiles(mode);
        if (content != null)
        {
            Arrays.sort(content, new FileNameComparator());
            for (File f : content)
            {
                files.add(f);
                listAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        listAdapter.notifyDataSetChanged();
    }
    // ***********************************************************
    // The folder being browsed
    public String getCurrentPath()
    {
        return currentPath.getAbsolutePath();
    }
    // ***********************************************************
    // A tapped entry goes to the mode: folders are browsed, files selected
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mode.openFile(files.get(position));
    }
    // ***********************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // Respond to the action bar's Up/Home button: leave without a result
        case android.R.id.home:
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
