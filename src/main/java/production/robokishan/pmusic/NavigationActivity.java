/*
 * Base activity for the drawer screens. It builds the drawer layout, fills the drawer with fixed
 * labels, and exposes frameLayout for subclasses to inflate their content into. Subclasses call
 * setPosition so the drawer highlights their own entry. A tap closes the drawer, stores the index
 * in the static position and attaches a DrawerCallback. When the close finishes, the callback
 * starts the activity for that index with REORDER_TO_FRONT and removes itself, so each tap gives
 * one launch.
 */
package production.robokishan.pmusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import production.robokishan.pmusic.Ringtone.RingdroidSelectActivity;

public class NavigationActivity extends AppCompatActivity  {

    public DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    /**
     * Array indexes match the switch cases in onDrawerClosed; index 0 has no case, so tapping it
     * only closes the drawer.
     */
    protected String[] listArray= {"P Music ","Playlists","Artists","Genres",
            "Now Playing","Equalizer","Folder View","Settings","About"};
    private static boolean isLaunch=true;
    /**
     * Static, so every drawer screen shares one value. Subclasses reset it in onCreate and
     * onResume so the highlight follows whichever screen is visible.
     */
    protected static int position;
    private DrawerCallback callback;
    protected FrameLayout frameLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer_base_layout);
        frameLayout = (FrameLayout) findViewById( R.id.content_frame );
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, listArray));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                openActivity(position);
            }
        });
        callback= new DrawerCallback();
        if(isLaunch){
            isLaunch=false;
        }
    }

    /**
     * The launch waits for onDrawerClosed so the close animation finishes first. Example: tapping
     * "Artists" stores 2, and Artists starts once the drawer is shut.
     */
    protected void openActivity(final int position){
        mDrawerLayout.closeDrawer(mDrawerList);
        this.position=position;
        // Added once per tap and removed at the end of onDrawerClosed; if it stayed attached,
        // every later drawer close would start the same activity again.
        mDrawerLayout.addDrawerListener(callback);
    }

    public void setPosition(int position){
        this.position=position;
    }

    public class DrawerCallback implements DrawerLayout.DrawerListener{

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Intent intent;
            // Has no default case, so an index without a matching case only closes the drawer.
            switch (position){
                case 1: intent = new Intent(NavigationActivity.this,PlayListActivity.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 2: intent = new Intent(NavigationActivity.this,Artists.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 3: intent = new Intent(NavigationActivity.this,Genre.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 4: intent = new Intent(NavigationActivity.this,M_ui.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // Only this entry passes an extra, marking that a song is already playing.
                    intent.putExtra("isSongPlaying",true);
                    startActivity(intent);
                    break;
                case 5: intent = new Intent(NavigationActivity.this,Equilizer_activity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 6: intent = new Intent(NavigationActivity.this,Folder.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 7: intent = new Intent(NavigationActivity.this,SettingsActivity.class);
                    intent.addFlags(intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 8: intent = new Intent(NavigationActivity.this,About.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    break;
                case 9: intent = new Intent(NavigationActivity.this, RingdroidSelectActivity.class);
                    intent.setAction("something");
                    startActivity(intent);
                    break;
            }
            // Runs after the switch for every index, matched or not, so the listener never stays
            // attached.
            mDrawerLayout.removeDrawerListener(callback);
        }

        @Override

        public void onDrawerStateChanged(int newState) {

        }
    }
}
