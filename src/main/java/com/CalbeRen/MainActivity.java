/*
 * Builds the launcher list when setContentView runs. It stores the theme's primary colour for
 * other screens and turns each fully qualified class name from the resource array into a title.
 * Tapping a row starts the class by name. The titles array and classNames share indices, so a list
 * position selects its class.
 */
package com.CalbeRen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the screens of R.array.activity_000_classes by their titles and opens the
 * one tapped.
 */
public class MainActivity extends AndromoActivity implements AdapterView.OnItemClickListener {

    private String[] classNames;

    public static int GetThemeColor(Context context) {
        return ThemeUtils.getThemeColor(context, R.attr.colorPrimary);
    }

    @Override
    protected void setContentView() {
        // Set here, so ThemeColors stays 0 until the launcher has built its list.
        ThemeColors.primaryColor = GetThemeColor(this);
        classNames = getResources().getStringArray(R.array.activity_000_classes);
        String[] titles = new String[classNames.length];
        for (int i = 0; i < classNames.length; i++) {
            // Keeps the part after the last dot, so "a.b.PhotoActivity" becomes "PhotoActivity"; a
            // name with no dot gives -1 + 1 = 0 and is kept whole.
            String name = classNames[i].substring(classNames[i].lastIndexOf('.') + 1);
            titles[i] = ActivityIntents.getActivityTitle(this, name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ArrayAdapter keeps the order of titles, so position indexes classNames directly.
        ActivityLauncher.launch(this, new Intent().setClassName(this, classNames[position]));
    }
}
