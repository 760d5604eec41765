/*
 * Menu row view that inflates the menu_checkbox_item layout, takes its title from the MenuCheckbox
 * styled attributes, and passes checked state to and from the inner checkbox.
 */
package com.galretra.filemanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretra.filemanager.R;

public class MenuCheckboxItem extends LinearLayout {
    
    private CheckBox mCheckbox; 

    public MenuCheckboxItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added with addView, so layout params on the layout's
        // root element are not applied.
        View content = inflater.inflate(R.layout.menu_checkbox_item, null);
        mCheckbox = (CheckBox)content.findViewById(R.id.checkbox);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, 
                R.styleable.MenuCheckbox);
        TextView titleView = (TextView)content.findViewById(R.id.title);
        // Index 0 is the first attribute in the MenuCheckbox styleable; when it is unset,
        // getString returns null.
        titleView.setText(typedArray.getString(0));
        typedArray.recycle();
        addView(content);
    }
    
    public void setChecked(boolean checked) {
        mCheckbox.setChecked(checked);
    }
    
    public boolean isChecked() {
        return mCheckbox.isChecked();
    }

}
