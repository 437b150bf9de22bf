// Stand-in for the host app's base activity (commonbusiness.ymmbase.YmmCompatActivity): a plain FragmentActivity.
package com.lorvonix.lib.commonbusiness.ymmbase;

import androidx.fragment.app.FragmentActivity;

public class YmmCompatActivity extends FragmentActivity {
}
