/*
 * The view model's state LiveData drives the screen: render keeps each state in currentState and
 * switches between a progress view and a message with one or two buttons. Choosing to export
 * starts a document picker, and its result goes to the view model. The view model's export result
 * comes back through onNotesExported, which continues the upgrade on success. Skipping or
 * continuing calls performUpgrade directly. FINISHED ends the screen: it writes the version code,
 * starts the next activity and closes this one.
 */
package me.welretor.ui.splashscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import me.welretor.AppConfig;
import me.welretor.AppPreferences;
import me.welretor.ahpannualinternational1.R;
import me.welretor.ui.EncryptionSetupActivity;

/**
 * The launcher. Shows what SplashScreenViewModel finds (low disk, security update, session notes
 * to save) and, once it is finished, records the running version code and moves on to the
 * encryption setup.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Ties the picker's result in onActivityResult to the notes export.
     */
    static final int REQUEST_EXPORT_NOTES = 1;

    private SplashScreenViewModel viewModel;
    private SplashScreenViewModel.SplashState currentState;
    private ProgressBar progress;
    private TextView message;
    private Button primaryButton;
    private Button secondaryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progress = findViewById(R.id.splash_progress);
        message = findViewById(R.id.splash_message);
        primaryButton = findViewById(R.id.splash_primary_button);
        secondaryButton = findViewById(R.id.splash_secondary_button);

        viewModel = new ViewModelProvider(this).get(SplashScreenViewModel.class);
        // Both observers are bound to this activity's lifecycle, so after a re-creation the latest
        // state is rendered again and the buttons get fresh listeners.
        viewModel.getStateLiveData().observe(this, this::render);
        viewModel.getExportResultLiveData().observe(this, this::onNotesExported);
    }

    private void render(SplashScreenViewModel.SplashState state) {
        // Kept so that onNotesExported can tell whether the notes screen is still showing when an
        // export result arrives.
        currentState = state;
        switch (state) {
            case WAITING:
                showProgress();
                break;
            case LOW_DISK:
                // Only a close button: passing a null second listener hides the secondary button.
                showMessage(R.string.splash_low_disk_message, R.string.splash_close, v -> finish(), 0, null);
                break;
            case SECURITY_UPDATE:
                showMessage(R.string.splash_security_update_message, R.string.splash_continue,
                        v -> viewModel.performUpgrade(), 0, null);
                break;
            case SAVE_SESSION_NOTES:
                // Both listeners are non-null, so both buttons show: export first, or skip
                // straight to the upgrade.
                showMessage(R.string.splash_save_notes_message, R.string.splash_export_notes, v -> pickExportDocument(),
                        R.string.splash_skip, v -> viewModel.performUpgrade());
                break;
            case FINISHED:
                // The version code is written only when FINISHED is reached, so a launch that
                // stops at LOW_DISK or at a prompt leaves the stored code as it was.
                AppPreferences.setRecordedVersionCode(this, AppConfig.VERSION_CODE);
                startActivity(new Intent(this, EncryptionSetupActivity.class));
                // Finishing removes the splash from the back stack, so back does not return here.
                finish();
                break;
        }
    }

    private void showProgress() {
        // Progress alone is shown; the message and both buttons are hidden until a state needs
        // them.
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    private void showMessage(int messageRes, int primaryRes, View.OnClickListener primary,
                             int secondaryRes, View.OnClickListener secondary) {
        // secondaryRes is read only when secondary is non-null, which is why callers without a
        // second button pass 0.
        progress.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText(messageRes);
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(primaryRes);
        // Listeners are replaced on each call, so a button never keeps the action of an earlier
        // state.
        primaryButton.setOnClickListener(primary);
        if (secondary == null) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(secondaryRes);
            secondaryButton.setOnClickListener(secondary);
        }
    }

    /**
     * Lets the user pick the document the notes are written to.
     */
    private void pickExportDocument() {
        // ACTION_CREATE_DOCUMENT opens the system picker, where the user chooses a place and a
        // name for a new document; EXTRA_TITLE suggests the name.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // CATEGORY_OPENABLE asks only for documents that can be opened as a stream, which the
        // export needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.session_notes_file_name));
        startActivityForResult(intent, REQUEST_EXPORT_NOTES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that returns a document URI starts the export; a cancelled picker
        // leaves the notes screen as it was, so the user can pick again or skip.
        if (requestCode == REQUEST_EXPORT_NOTES && resultCode == RESULT_OK && data != null && data.getData() != null) {
            viewModel.exportSessionNotes(data.getData());
        }
    }

    /**
     * After a successful export the upgrade goes on; after a failed one the user can try again or
     * skip.
     */
    private void onNotesExported(Boolean success) {
        // An export result that arrives while another state is showing causes neither a toast nor
        // a second upgrade.
        if (currentState != SplashScreenViewModel.SplashState.SAVE_SESSION_NOTES) {
            return;
        }
        // Boolean.TRUE.equals counts a null result as a failure instead of throwing when unboxing.
        if (Boolean.TRUE.equals(success)) {
            Toast.makeText(this, R.string.splash_export_done, Toast.LENGTH_SHORT).show();
            viewModel.performUpgrade();
        } else {
            // On failure the state stays SAVE_SESSION_NOTES, so both buttons remain for another
            // try or a skip.
            Toast.makeText(this, R.string.splash_export_failed, Toast.LENGTH_LONG).show();
        }
    }
}
