/*
 * Supplies the two pages of a tabbed pager and picks the first page by the mode passed to the
 * constructor. Mode 1 gives a SignUpFragment titled "SignUp"; any other mode gives a LoginFragment
 * titled "Login". Page 1 is a HomeVideoFragment titled "Youtube" in both modes.
 */
package in.lantevio.www.smartlearningin;

import android.content.Context;

public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    int pageMode = 0;
    Context context;

    public TabsPagerAdapter(Context context, android.support.v4.app.FragmentManager fragmentManager, int mode) {

        super(fragmentManager);
        this.context = context;
        this.pageMode = mode;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int index) {
        // FragmentPagerAdapter calls this only when the manager holds no fragment for the index,
        // so each call builds a new fragment from the pageMode value at that moment.
        if(this.pageMode == 1){
            switch (index) {
                case 0:
                    return new SignUpFragment();
                case 1:
                    return new HomeVideoFragment();
            }
        } else {
            switch (index) {
                case 0:
                    return new LoginFragment();
                case 1:
                    return new HomeVideoFragment();
            }
        }
        // Indexes other than 0 and 1 return null, and getCount() reports 2 pages to keep callers within
        // that range.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(this.pageMode ==1){
            switch (position) {
                case 0:
                    return "SignUp";
                case 1:
                    return "Youtube";
            }
        }else {
            switch (position) {
                case 0:
                    return "Login";
                case 1:
                    return "Youtube";
            }
        }
        return null;
    }
}
