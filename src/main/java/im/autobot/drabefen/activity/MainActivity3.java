package im.autobot.drabefen.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import im.autobot.drabefen.R;
import im.autobot.drabefen.fragment.PushFragment;
import im.autobot.drabefen.fragment.SplashFragment;
import im.autobot.drabefen.fragment.audio.MusicFragment;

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
        findViewById(R.id.menu_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                if (fm.findFragmentByTag("MusicFragment") == null) {
                    fm.beginTransaction().add(R.id.pop, MusicFragment.newInstance(), "MusicFragment").commit();
                }
            }
        });

        // -- phone --

        // -- settings --

        // -- dash cam --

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
    /** What the music pages read of where the car is; the navigation part's location joins here. */
    public interface CarLocation {
        String getAddress();
    }

    /** Where the car is; null while no position is known. */
    public CarLocation getLocation() {
        return null;
    }

    /** Back on the main screen from a music page: the map and the menu show again. */
    public void restoreMainPage() {
        showMainContent();
    }

    /** The music menu closed to the home screen: the home panel of recent plays, albums and charts. */
    public void onBackToHome() {
        if (getSupportFragmentManager().findFragmentByTag("PushFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.pop, PushFragment.newInstance(), "PushFragment").commit();
        }
    }

    /** A music page opened over the main screen, which stays as it is under it. */
    public void onAudioPageOpened() {
    }

    /** The music button shows whether music plays. */
    public void setPlaying(boolean playing) {
        findViewById(R.id.menu_music).setSelected(playing);
    }

    /** The voice part's: opens the voice page (issue 8 writes it; until then the button does nothing). */
    public void startVoiceSearch() {
    }

    /** What the next voice search is for (340: from the FM page). */
    public void setVoiceSearchType(int type) {
        voiceSearchType = type;
    }

    private int voiceSearchType;

    // -- phone members --

    // -- settings members --

    // -- dash cam members --

    // -- voice members --

}
