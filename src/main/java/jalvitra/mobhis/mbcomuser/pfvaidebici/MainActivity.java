/*
 * Hosts a station list fragment and a station map fragment, and drives login. It opens
 * LoginActivity on a fresh start when no token is stored, and whenever the menu's single item is
 * picked. When a result comes back, each fragment that implements LoginListener is told, whatever
 * the result code.
 */
package jalvitra.mobhis.mbcomuser.pfvaidebici;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Skipped after recreation, when the fragment manager restores the fragments itself;
        // adding them again would duplicate them.
        if(savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.stations_list, StationsListFragment.newInstance())
                    .add(R.id.stations_map, StationsMapFragment.newInstance())
                    .commit();

            if(getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).getString("Token", null) == null)
                startLogin();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add("Login");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu has only one item, so any selection means login.
        startLogin();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        for(Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if(fragment instanceof LoginListener)
                ((LoginListener) fragment).onLogin();
        }
    }

    private void startLogin()
    {
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }
}
