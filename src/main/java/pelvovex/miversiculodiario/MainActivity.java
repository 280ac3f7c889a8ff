/*
 * Shows one verse at a time, a text from a string array paired with an image from a typed array,
 * stepping through an order of the numbers 1 to 366 that is shuffled once per onCreate. Tapping
 * the text or the image moves forward and the back button moves back, wrapping at both ends. A
 * popup menu stores the current verse as a favorite through SQLiteHelper, opens other screens or
 * store pages, or shares a text link. Sharing the verse itself hides the ad and controls, captures
 * the window into a bitmap, writes it as a PNG to external storage and passes its file URI to a
 * share chooser.
 */
package pelvovex.miversiculodiario;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

import pelvovex.miversiculodiario.DataBaseHelper.SQLiteHelper;

public class MainActivity extends AppCompatActivity {
    /**
     * Log tag used only by isStoragePermissionGranted.
     */
    private static final String TAG = "Rnd";
    /**
     * Request code sent with both permission requests made in this class.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set once in onCreate from Utility.isNetworkAvailable and not refreshed afterwards;
     * share_verse captures and shares only while it is true.
     */
    boolean isConnect;
    private AdView adView;
    /**
     * Verse number on screen now, from 1 to 366; the favorites menu item stores this value.
     */
    int currentVerse;
    /**
     * Position in the shuffled verses array; it starts at 0 and the click handlers keep it within
     * 0 to maxCount - 1.
     */
    int index;
    /**
     * onCreate sets all three to 366: conOk sizes the verse array, limit bounds its fill loop and
     * maxCount is the wrap point for index, so they must stay equal for every reachable index to
     * hold a filled entry.
     */
    int conOk, limit, maxCount = 0;
    public SQLiteHelper mDbHelper;
    String showIntersticial = "Y";
    Bitmap myBitmap;
    /**
     * Result of verseExists for the current verse; 0 means the verse is not yet stored, which is
     * the only case where it gets inserted.
     */
    int existVerseOne;
    /**
     * Result of versesExists; 0 shows a no-favorites message, a positive value opens
     * FavoritesActivity and a negative one does nothing.
     */
    int existVerseAll;

    // Fisher–Yates shuffle
    public static void shuffleArray(int[] ar) {
        int index;
        int n = ar.length;
        //  Create new random engine for each pass
        Random random = new Random();
        random.nextInt();
        for (int i = 0; i < n; i++) {
            // Picks a position from i to n - 1 inclusive, so each slot is filled from the elements
            // not yet placed; with n = 366, i = 0 draws from 0..365, and the last pass, i = 365,
            // can only draw 365. An empty array skips the loop.
            index = random.nextInt(n - i) + i;
            // Simple swap
            swap(ar, i, index);
        }
    }

    /**
     * Exchanges two entries in place; when a equals b the array is unchanged, which always happens
     * on the last shuffle pass.
     */
    private static void swap(int[] ar, int a, int b) {
        int tmp = ar[a];
        ar[a] = ar[b];
        ar[b] = tmp;
    }

    /**
     * Shows the system dialog for read and write storage together when either permission is
     * missing, and returns at once without waiting for the user's answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read and write permission
        int permissionWrite = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionWrite != PackageManager.PERMISSION_GRANTED ||
                permissionRead != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        verifyStoragePermissions(this);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mDbHelper = new SQLiteHelper(this);
        adView.setAdSize(AdSize.BANNER);
        // The banner goes into the anuncio container, the same view share_verse hides so that the
        // ad stays out of the captured image.
        RelativeLayout mainLayout = findViewById(R.id.anuncio);
        mainLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final ImageView menu_popup = findViewById(R.id.btn_menu);
        final TextView tv_verse = findViewById(R.id.tvVers);
        final ImageView image_verse = findViewById(R.id.imgVrs);
        final ImageButton button = findViewById(R.id.imgBck);

        // Half the screen height, truncated by integer division before the float conversion; the
        // text view gets three quarters of that, so a 1920 px screen gives 960 and a text height
        // of 720 px.
        float height = getResources().getDisplayMetrics().heightPixels / 2;
        float textHeight = (float) (height * .75);
        tv_verse.getLayoutParams().height = Math.round(textHeight);

        // Both arrays are looked up by the verse number itself, 1 to 366, so each needs at least
        // 367 entries, and entry 0 is never shown.
        final String[] arrayTxt = getResources().getStringArray(R.array.random_text_es);
        final TypedArray imgs = getResources().obtainTypedArray(R.array.random_imgs);

        int cc = 366;
        conOk = cc;
        limit = cc;
        maxCount = cc;

        // Passes the "Y" value held in showIntersticial to the helper.
        mDbHelper.processAd(showIntersticial);

        // Connectivity is checked only here, so share_verse does not see later changes.
        if (Utility.isNetworkAvailable(this)) {
            Log.d("INTERNET", "OK");
            isConnect = true;
        } else {
            Log.d("INTERNET", "NO");
            isConnect = false;
        }

        // Holds verse numbers 1..366 in shuffled order; index walks through it, and currentVerse is
        // the number at the current position.
        int verses[] = new int[conOk];
        // Fills the numbers 1 to 366, so after shuffling each verse appears exactly once per full
        // cycle.
        for (int i = 0; i < limit; i++) verses[i] = i + 1;

        MainActivity.shuffleArray(verses);

        Log.d("Verses", "VRQTY" + Arrays.toString(verses));

        // index is still 0 here, so the first verse shown is the first shuffled entry.
        currentVerse = verses[index];
        image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
        tv_verse.setText(arrayTxt[currentVerse]);

        menu_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, menu_popup);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.main_menu, popup.getMenu());
                // The listener is attached right after show but before the user can pick an item.
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent i;
                        switch (item.getItemId()) {

                            case R.id.item1:
                                existVerseOne = mDbHelper.verseExists(currentVerse);
                                if (existVerseOne == 0) {
                                    // An insertVerse result of 0 or less is treated as a failed
                                    // insert.
                                    if (mDbHelper.insertVerse(currentVerse) <= 0) {
                                        Toast.makeText(getApplicationContext(), R.string.msg_failed_add_verse, Toast.LENGTH_SHORT).show();
                                    } else Toast.makeText(getApplicationContext(), R.string.msg_success_add_verse, Toast.LENGTH_SHORT).show();
                                } else Toast.makeText(getApplicationContext(), R.string.msg_exist_verse, Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.item2:
                                existVerseAll = mDbHelper.versesExists();
                                if (existVerseAll == 0) {
                                    Toast.makeText(getApplicationContext(), R.string.msg_no_favorites, Toast.LENGTH_LONG).show();
                                } else if(existVerseAll > 0){
                                    startActivity(new Intent(MainActivity.this, FavoritesActivity.class));
                                    break;
                                }
                                break;

                            case R.id.item3:
                                Toast.makeText(getApplicationContext(), R.string.telling, Toast.LENGTH_SHORT).show();
                                // Any exception thrown while building or launching the text share
                                // is caught and reported with the generic error message.
                                try {
                                    String sharetxt = getResources().getString(R.string.app_name);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, sharetxt);
                                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tell_act) + " " + "https://play.google.com/store/apps/details?id=pelvovex.mipandevida" + "\n\n");
                                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.sharing_act)));
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
                                }
                                break;

                            case R.id.item4:
                                i = new Intent(MainActivity.this, AboutActivity.class);
                                startActivity(i);
                                break;

                            case R.id.item5:
                                i = new Intent(MainActivity.this, MailActivity.class);
                                startActivity(i);
                                break;

                            case R.id.item6:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pelvovex.mipandevida")));// Accedemos a sitio web Play Store
                                break;

                            case R.id.item7:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=southnode.godhelp")));// Accedemos a sitio web Play Store
                                break;

                        }
                        // Every item, including ids not handled by the switch, is reported as
                        // consumed.
                        return true;
                    }
                });
            }
        });

        tv_verse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward and wraps from the last position to the first: index 365 becomes
                // 366, which equals maxCount, and is reset to 0.
                index++;
                if (index == maxCount) index = 0;

                currentVerse = verses[index];
                image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
                tv_verse.setText(arrayTxt[currentVerse]);
                Log.d("len", "l:" + index);
                Log.d("img", "img:" + verses[index]);
            }
        });

        // Does the same forward step as tapping the text, so either view advances the verse.
        image_verse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index++;
                if (index == maxCount) index = 0;

                currentVerse = verses[index];
                image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
                tv_verse.setText(arrayTxt[currentVerse]);
                Log.d("len", "l:" + index);
                Log.d("img", "img:" + verses[index]);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back and wraps from the first position to the last: index 0 becomes -1 and
                // is set to 365.
                index--;
                if (index < 0) index = maxCount - 1;

                currentVerse = verses[index];
                image_verse.setImageResource(imgs.getResourceId(currentVerse, 0));
                tv_verse.setText(arrayTxt[currentVerse]);
                Log.d("len", "l:" + index);
                Log.d("img", "img:" + verses[index]);
            }
        });

        Toast.makeText(getApplicationContext(), R.string.toast_touch, Toast.LENGTH_LONG).show();

    }

    /**
     * When permission is missing it is requested and the method returns, so the user has to tap
     * share again after granting it.
     */
    public void share_verse(View v) {

        if (isConnect) {

            if (!isStoragePermissionGranted()) return;

        Toast.makeText(getApplicationContext(), R.string.sharing, Toast.LENGTH_SHORT).show();
        try {
            // create bitmap screen capture
            RelativeLayout mainLayout = findViewById(R.id.anuncio);
            ImageView menu_popup = findViewById(R.id.btn_menu);
            ImageView share_verse = findViewById(R.id.btn_share);
            ImageButton button = findViewById(R.id.imgBck);

            // The ad container and the three controls are hidden before the capture so they are
            // left out of the image, then shown again afterwards.
            menu_popup.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            share_verse.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);

            View v1 = getWindow().getDecorView().getRootView();
            // The decor view's drawing cache supplies the screenshot bitmap; the cache stays
            // enabled after this call.
            v1.setDrawingCacheEnabled(true);
            myBitmap = v1.getDrawingCache();
            // The share chooser opens only when the file is written.
            saveBitmap(myBitmap);

            mainLayout.setVisibility(View.VISIBLE);
            menu_popup.setVisibility(View.VISIBLE);
            share_verse.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
            // The four views are restored here as well, because the exception may come after they
            // were hidden.
            findViewById(R.id.anuncio).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
            findViewById(R.id.imgBck).setVisibility(View.VISIBLE);

        }

        }else {
            Toast.makeText(getApplicationContext(), R.string.toast_share, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a PNG in the root of external storage and then opens the share chooser.
     * When writing fails, the error is logged and shown, and nothing is shared.
     */
    public void saveBitmap(Bitmap bitmap) {

        // Date and time in the device's default format, with slashes, colons, spaces and commas
        // removed, so the stamp adds no path separators to the file name.
        String dateString = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()).
                replace("/", "").replace(":", "").replace(" ", "").replace(",", "");

        String name = getResources().getString(R.string.name_path);
        // Two captures with the same stamp produce the same path, and FileOutputStream then
        // replaces the earlier file.
        String imagePath = Environment.getExternalStorageDirectory() + File.separator + name + dateString + ".png";
        File imageFile = new File(imagePath);

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // Reached only after the stream is flushed and closed, so the chooser never gets a
            // partly written file.
            shareVerse(imagePath);

        } catch (FileNotFoundException e) {
            Log.e("Err", e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("Err", e.getMessage(), e);
            Toast.makeText(getApplicationContext(), R.string.msg_generic_error, Toast.LENGTH_LONG).show();
        }
    }

    public void shareVerse(String imgPath) {

        String title = getResources().getString(R.string.app_name);
        String msg = getResources().getString(R.string.msg_title);
        Intent sendIntent;

        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("image/png");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imgPath));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharing_act)));

    }

    /**
     * Returns false while the request dialog is pending. The request uses REQUEST_EXTERNAL_STORAGE.
     */
    public boolean isStoragePermissionGranted() {
        // Only WRITE_EXTERNAL_STORAGE is checked and requested here, while
        // verifyStoragePermissions also covers read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }
}
