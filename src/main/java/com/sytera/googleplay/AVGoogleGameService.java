package com.sytera.googleplay;

import android.app.Activity;
import android.content.Intent;

public class AVGoogleGameService implements GooglePlayInterface {
    public AVGoogleGameService(Activity activity) {}
    public void onStart() {}
    public void onStop() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
