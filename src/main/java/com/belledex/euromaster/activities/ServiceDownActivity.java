/*
 * Shows a full-screen notice whose title and body come from a ServiceDownContent object carried in
 * the starting Intent.
 */
package com.belledex.euromaster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.model.ServiceDownContent;

public class ServiceDownActivity extends AppCompatActivity {
    private static final String CONTENT_EXTRA = "content_extra";


    /**
     * Starts this screen as the root of a new task. The flags clear every activity already in that
     * task, so Back leaves the app instead of returning to the caller.
     */
    public static void startActivity(Activity activity, ServiceDownContent serviceDownContent) {
        Intent starter = new Intent(activity, ServiceDownActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        starter.putExtra(CONTENT_EXTRA, serviceDownContent);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_down);
        processExtras(getIntent());
    }

    private void processExtras(Intent intent) {
        // The content travels as a Serializable extra under CONTENT_EXTRA, the same key that
        // startActivity writes.
        ServiceDownContent serviceDownContent = (ServiceDownContent) intent.getSerializableExtra(CONTENT_EXTRA);
        setupViews(serviceDownContent);
    }

    private void setupViews(ServiceDownContent serviceDownContent) {
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvContent = findViewById(R.id.tvContent);
        tvTitle.setText(serviceDownContent.getTitle());
        tvContent.setText(serviceDownContent.getContent());
    }
}
