/*
 * Builds the About screen inside the drawer frame that NavigationActivity provides, checks its
 * drawer row and sets the title. It then fills the text with the application label and the
 * manifest version name. onResume repeats the row and title setup and applies the saved background
 * image when one exists, so an image chosen in Settings shows on return.
 */
package production.robokishan.pmusic;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * Drawer screen showing the app's name and its version from the manifest.
 */
public class About extends NavigationActivity {
    Background bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_about, frameLayout);
        // Row 8 is About in NavigationTest's row order; onResume sets it again because another
        // screen may have changed the checked row.
        setPosition(8);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_drawer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        });
        // Stays empty if the package lookup fails, so the text then ends in "Version " with
        // nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_text)).setText(
                getApplicationInfo().loadLabel(getPackageManager()) + "\nVersion " + version);
        // Created after the views exist, because onResume reads it and always runs after onCreate.
        bg = new Background(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPosition(8);
        mDrawerList.setItemChecked(position, true);
        setTitle(listArray[position]);
        if (bg.getExist()) {
            findViewById(R.id.content_about).setBackground(bg.getImage());
        }
    }
}
