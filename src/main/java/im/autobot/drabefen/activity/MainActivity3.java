package im.autobot.drabefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import im.autobot.cheche.camera.CameraIndexActivity;
import im.autobot.drabefen.R;
import im.autobot.drabefen.fragment.SplashFragment;

/**
 * The app's only activity: the map fills the screen, the menu sits on its left, and each part of the
 * app opens in the panel container {@code R.id.pop}. The splash covers everything at start.
 */
public class MainActivity3 extends AppCompatActivity {
    private View mainContent;
    private View splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        mainContent = findViewById(R.id.main_content);
        splashContainer = findViewById(R.id.splash_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.splash_container, SplashFragment.newInstance(), "SplashFragment").commit();
        } else {
            onSplashDismissed();
            showMainContent();
        }
        // -- navigation --

        // -- music --

        // -- phone --

        // -- settings --

        // -- dash cam --
        findViewById(R.id.menu_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity3.this, CameraIndexActivity.class));
            }
        });

        // -- voice --

    }

    public void onSplashDismissed() {
        splashContainer.setVisibility(View.GONE);
    }

    public void showMainContent() {
        mainContent.setVisibility(View.VISIBLE);
    }

    // -- navigation members --

    // -- music members --

    // -- phone members --

    // -- settings members --

    // -- dash cam members --

    // -- voice members --

}
