/*
 * Makes a set of AppCompatRadioButtons behave as one single-choice group without a RadioGroup:
 * each click unchecks every button, checks the clicked one, records it as checkedButton and passes
 * its view id and the button to the listener.
 */
package com.zalteno.socialhub.Custom;

import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupManager
{
    public interface OnButtonSelectedListener
    {
        void onButtonSelected(int resourceId, AppCompatRadioButton button);
    }

    private AppCompatRadioButton checkedButton = null;
    /**
     * It reads the list only when a button is clicked, so it can be created before the list field
     * is initialised.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                buttons.get(i).setChecked(false);
            }

            ((AppCompatRadioButton)v).setChecked(true);
            checkedButton = (AppCompatRadioButton) v;

            // Notify listener
            if (listener != null)
                listener.onButtonSelected(v.getId(), (AppCompatRadioButton) v);
        }
    };
    private OnButtonSelectedListener listener = null;
    private List<AppCompatRadioButton> buttons = new ArrayList<AppCompatRadioButton>();

    public void setListener(OnButtonSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads keys 1 through size(), so the array must hold a button under each of those keys; if
     * several start checked, the one under the highest key is recorded.
     */
    public RadioGroupManager(SparseArray<AppCompatRadioButton> buttons)
    {
        for (int i = 1; i <= buttons.size(); i++)
        {
            buttons.get(i).setOnClickListener(clickListener);
            this.buttons.add(buttons.get(i));
        }

        for (int i = 1; i <= buttons.size(); i++)
        {
            if (buttons.get(i).isChecked())
                this.checkedButton = buttons.get(i);
        }
    }
}
