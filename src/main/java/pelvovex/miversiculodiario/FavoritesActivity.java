/*
 * Shows the user's favorite verses one at a time as a full-screen text and image pair, and loops
 * through them forwards or backwards on taps. Favorites come from SQLiteHelper as integer
 * positions, and each position selects both the text in random_text_es and the image in
 * random_imgs. A popup menu can delete the shown verse, after which the activity restarts so it
 * reloads the list, or close the screen. A database flag decides whether an interstitial ad is
 * shown once it loads. Sharing hides the on-screen controls, captures the window as a PNG on
 * external storage and hands the file to a send chooser.
 */
package pelvovex.miversiculodiario;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;

import pelvovex.miversiculodiario.DataBaseHelper.SQLiteHelper;

public class FavoritesActivity extends AppCompatActivity {
    /**
     * Request code passed with every storage permission request made from this class, both the
     * two-permission request and the write-only one.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are asked for together whenever either one is missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Shared by onCreate, the click listeners and the delete dialog for every favorites query and
     * change.
     */
    public SQLiteHelper mDbHelper;

    /**
     * Position of the shown verse in the text and image resource arrays, not its place in the
     * favorites list; the delete dialog reads it to know which verse to remove.
     */
    int currentVerse;
    /**
     * Place in favArr of the shown verse, kept between 0 and the favorites count minus one by the
     * tap handlers.
     */
    int index = 0;
    Bitmap myBitmap;
    /**
     * showAd holds the database ad flag ("Y" or "N"); showAdDel is the value passed to processAd
     * when the image is tapped, on delete and on close.
     */
    String showAd = "", showAdDel = "N";
    private AdView adView;
    InterstitialAd mInterstitialAd;
    /**
     * Set once in onCreate, so share_verse keeps the result of that check even if the network
     * changes later.
     */
    boolean isConnect;
    private static final String TAG = "Rnd";

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both results must be granted; if only one is missing, the request still asks for the
        // whole PERMISSIONS_STORAGE pair.
        int permissionRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionWrite != PackageManager.PERMISSION_GRANTED || permissionRead != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // Without the action bar and in fullscreen mode, the decor view captured in share_verse
        // holds only the layout content.
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();

        mDbHelper = new SQLiteHelper(this);

        // Count at which the tap handlers wrap the index; it is read once, so it matches favArr as
        // long as the favorites stay unchanged while the screen is open.
        int lenghtVerses = mDbHelper.getAllFavorites().size();

        // Reference data in resource array
        final String[] arrayTxt = getResources().getStringArray(R.array.random_text_es);

        // Store Images in typedArray
        final TypedArray imgs = getResources().obtainTypedArray(R.array.random_imgs);

        // These views are final because the anonymous click listeners below capture them.
        final ImageView imgPop = findViewById(R.id.btn_menu);
        final TextView tv_verse = findViewById(R.id.tvVers);
        final ImageView image_verse = findViewById(R.id.imgVrs);
        ImageButton backButton = findViewById(R.id.imgBck);

        // Integer division: a screen 1921 px high gives 960, so the verse text gets half the
        // screen height.
        int relHgt = getResources().getDisplayMetrics().heightPixels / 2;

        tv_verse.getLayoutParams().height = relHgt;

        // The result is kept in isConnect and only controls whether sharing is allowed.
        if (Utility.isNetworkAvailable(this)) {
            Log.d("INTERNET", "OK");
            isConnect = true;
        } else {
            Log.d("INTERNET", "NO");
            isConnect = false;
        }

        // DB variable
        String ShowAd = mDbHelper.showAdInts();
        String VerCount = mDbHelper.getAllFavorites().toString();

        Log.d("SHow Ad", "ST: " + ShowAd);
        Log.d("Verses", "qty: " + VerCount);

        // The favorite positions are fixed in an array here; later changes to the database reach
        // this screen only when the activity is recreated.
        Integer[] favArr = mDbHelper.getAllFavorites().toArray(new Integer[0]);

        //selecting first item of gallery
        currentVerse = favArr[index];

        //set first image on load
        image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));

        tv_verse.setText(arrayTxt[currentVerse]);

        // DB variable
        showAd = mDbHelper.showAdInts();
        // The ad is requested whatever the flag says, but with "N" no listener is attached, so it
        // is never shown; any value other than "Y" behaves the same way.
        mInterstitialAd.loadAd(adRequest);
        if (showAd.equals("N")) {
            Log.d("FLAG", "not show AD");
        } else if (showAd.equals("Y")) {
            Log.d("FLAG", "show AD");
            //Display ADS on start, enable ADS
            mInterstitialAd
                    .setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Runs only after loading has finished, so the isLoaded check in
                            // showInterstitial passes in the normal path.
                            showInterstitial();
                        }
                    });
        }

        tv_verse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps forward with wraparound: with 3 favorites, index 2 becomes 3, which equals
                // the count and is reset to 0.
                index++;

                if (index == lenghtVerses)
                    index = 0;

                //update the text
                currentVerse = favArr[index];
                image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
                tv_verse.setText(arrayTxt[currentVerse]);
                Log.d("len", "l:" + index);
            }
        });

        image_verse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the image differs from tapping the text only in this call, which runs
                // before the verse advances.
                mDbHelper.processAd(showAdDel);

                index++;

                if (index == lenghtVerses)
                    index = 0;

                //update the text
                currentVerse = favArr[index];
                image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
                tv_verse.setText(arrayTxt[currentVerse]);
                Log.d("len", "l:" + index);
            }
        });

        imgPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored to the menu button, so it opens next to that button.
                PopupMenu popup = new PopupMenu(FavoritesActivity.this, imgPop);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.favorites_menu, popup.getMenu());
                //adding click listener
                popup.show();
                // Attaching the listener after show() still works, because a menu item can only be
                // clicked after the menu is on screen.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item1:
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(FavoritesActivity.this);
                                builder1.setMessage(R.string.dialog_confirm)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.dialog_yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog, int id) {
                                                        // The deletion only happens when the verse is still
                                                        // stored; otherwise the dialog closes and nothing
                                                        // changes.
                                                        int verse = mDbHelper.verseExists(currentVerse);

                                                        if (verse > 0) {
                                                            mDbHelper.deleteVerse(currentVerse);
                                                            Toast.makeText(getApplicationContext(), R.string.msg_success_delete, Toast.LENGTH_SHORT).show();
                                                            mDbHelper.processAd(showAdDel);
                                                            // favArr and lenghtVerses are fixed locals, so this
                                                            // screen cannot drop the deleted entry by itself; it
                                                            // either closes when no favorites remain or restarts
                                                            // to rebuild them from the database.
                                                            int qtyFav = mDbHelper.getAllFavorites().size();
                                                            if (qtyFav == 0) {
                                                                finish();
                                                            } else {
                                                                finish();
                                                                //Restart this activity
                                                                startActivity(new Intent(FavoritesActivity.this, FavoritesActivity.class));
                                                            }
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(R.string.dialog_no,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                AlertDialog alert1 = builder1.create();
                                alert1.show();
                                return true;
                            // Closes the favorites screen, after the same processAd call used when
                            // deleting a verse or tapping the image.
                            case R.id.item2:
                                mDbHelper.processAd(showAdDel);
                                finish();
                                return true;
                            default:
                                // Any other item is consumed with no action.
                                return true;
                        }
                    }
                });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Steps backward with wraparound: with 3 favorites, index 0 becomes -1 and is set
                // to 2, the last entry.
                index--;

                //Reach the end to start definition again
                if (index == lenghtVerses)
                    index = 0;
                else if (index < 0)
                    index = lenghtVerses - 1;

                //update the text
                currentVerse = favArr[index];
                image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
                tv_verse.setText(arrayTxt[currentVerse]);
                Log.d("len", "l:" + index);
            }
        });
    }

    private void showInterstitial() {
        // The isLoaded check keeps show() from being called before the ad has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Sharing works only if the network was available when the screen opened. Without write
     * permission it only asks for it, and the user shares again once it is granted.
     */
    public void share_verse(View v) {
        if (isConnect){
            if (!isStoragePermissionGranted()) return;
            Toast.makeText(getApplicationContext(), R.string.sharing, Toast.LENGTH_SHORT).show();

            try {
                // The ad area and the three buttons are hidden before capture so they don't appear
                // in the shared image, and are made visible again afterwards.
                RelativeLayout layout = findViewById(R.id.anuncio);
                ImageView imgPop = findViewById(R.id.btn_menu);
                ImageView imgShr = findViewById(R.id.btn_share);
                ImageButton backButton = findViewById(R.id.imgBck);

                imgPop.setVisibility(View.INVISIBLE);
                layout.setVisibility(View.INVISIBLE);
                imgShr.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);

                // The root decor view covers the whole window, so the drawing cache holds the full
                // screen as currently laid out.
                View v1 = getWindow().getDecorView().getRootView();
                v1.setDrawingCacheEnabled(true);
                myBitmap = v1.getDrawingCache();

                // Saving also starts the share chooser, through shareVerse, once the file is
                // written.
                saveBitmap(myBitmap);

                layout.setVisibility(View.VISIBLE);
                imgPop.setVisibility(View.VISIBLE);
                imgShr.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
                // Makes the hidden views visible again if any step fails, so they don't stay
                // invisible.
                findViewById(R.id.anuncio).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                findViewById(R.id.imgBck).setVisibility(View.VISIBLE);
            }
        } else{
            Toast.makeText(getApplicationContext(), R.string.toast_share, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a lossless PNG named from the name_path string plus the current date
     * and time, at the root of external storage, then shares it.
     */
    public void saveBitmap(Bitmap bitmap) {

        // Slashes and colons are removed from the locale-formatted date and time so they don't
        // break the file name; other characters, such as spaces, stay as formatted.
        String date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()).replace("/", "").replace(":", "");
        String name = getResources().getString(R.string.name_path);
        final String imgName = (name + date + ".png");
        final String resPath = Environment.getExternalStorageDirectory() + File.separator + imgName;

        File imagePath = new File(resPath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Only reached when the write succeeded; on either exception the user sees a generic
            // error toast and nothing is shared.
            shareVerse(resPath);
        } catch (FileNotFoundException e) {
            Log.e("Err", e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("Err", e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an ACTION_SEND intent for the PNG at the given path, with the app name as subject and
     * msg_title as text, and lets the user pick the target app.
     */
    public void shareVerse(String file){
        final String subject = getResources().getString(R.string.app_name);
        final String message = getResources().getString(R.string.msg_title);

        Intent i = new Intent(Intent.ACTION_SEND);
        //define to which email
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);
        i.setType("image/png");
        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.sharing_act)));
    }

    /**
     * Returns true when write permission is held; below API 23 it is granted at install. Otherwise
     * it starts a request with REQUEST_EXTERNAL_STORAGE and returns false, and the user's answer
     * arrives later.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {
                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
}
