/*
 * Shows each Survey in the list as one survey_item row that holds only its name. getView inflates
 * a row once, caches its text view in a SurveyItemHolder kept as the row tag, and on later calls
 * reuses that tag to set the name of the survey at the given position.
 */
package com.app.strim.fenrelio.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.app.strim.fenrelio.main.R;

import id.co.fenrelio.strim.model.apps.Survey;

import java.util.List;

public class SurveyArrayAdapter extends ArrayAdapter<Survey> {

    private Activity activity;

    public SurveyArrayAdapter(Activity activity, List<Survey> items) {
        super(activity, R.layout.survey_item, items);
        this.activity = activity;
    }

    /**
     * Holds the single text view so that recycled rows skip findViewById.
     */
    private class SurveyItemHolder {
        public TextView surveyName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyItemHolder viewHolder = null;

        try {

            // Get the data item for this position
            Survey survey = getItem(position);

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.survey_item, null);
                viewHolder = new SurveyItemHolder();
                viewHolder.surveyName = (TextView) convertView.findViewById(R.id.surveyNameText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SurveyItemHolder) convertView.getTag();
            }

            viewHolder.surveyName.setText(survey.getName());
        } catch (Exception ex) {
            // Errors are logged under a fixed tag and the row is still returned, which can be null
            // when no recycled view was given.
            Log.e("SurveyArrayAdapter", ex.getMessage(), ex);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
