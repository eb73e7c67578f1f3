/*
 * Shows a saved PNG whose path arrives in the imageID extra and lets the user share it, delete it
 * or go back to the main screen. onCreate decodes the file into the image view, loads a banner ad
 * and an interstitial ad, and wires the three buttons to onClick. Deleting removes the file first
 * and then its MediaStore row through deleteFromMediaStore.
 */
package mikey.funnyfacechanger.facechangerphotoeditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MikeyFaceImage_Activity extends Activity implements
        OnClickListener {
    // used to store app name
    String appName;
    // Share Button
    ImageButton btnShare;
    // Back Button
    ImageButton btnBack;
    ImageButton btnDelete;

    InterstitialAd interstitialAd;
    String imagePath;

    Context context;

    /**
     * Deletes MediaStore rows whose DATA column equals the file's path. It tries the canonical
     * path first, and only if that removes nothing and differs from the absolute path does it try
     * the absolute path, since the stored path may be in either form. Every exception is
     * swallowed.
     */
    @SuppressLint("NewApi")
    public static void deleteFromMediaStore(
            android.content.ContentResolver cr, java.io.File file) {

        try{
            String canonicalPath;

            try {
                // If canonical resolution fails, the absolute path is used instead, so both paths
                // match and the second attempt is skipped.
                canonicalPath = file.getCanonicalPath();
            }
            catch (java.io.IOException e) {
                canonicalPath = file.getAbsolutePath();
            }

            android.net.Uri uri = android.provider.MediaStore.Files.getContentUri("external");

            int result = cr.delete(uri,
                    android.provider.MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{ canonicalPath }
            );

            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    cr.delete(uri,
                            android.provider.MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absolutePath}
                    );
                }
            }
        } catch (Exception e)
        {

        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_gallary:

                Intent intent = new Intent(getApplicationContext(),
                        MikeyFaceMainActivity.class);
                // CLEAR_TOP drops any activities above an existing main screen, and finish closes
                // this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                break;
            case R.id.btn_delete:
                // Reads the path from the launch intent again instead of using the imagePath
                // field; both come from the same extra.
                String selectedImagePath = getIntent().getExtras().getString("imageID");

                File file = new File(selectedImagePath);

                // The MediaStore row is removed only after the file itself was deleted; if the
                // file is missing or can't be deleted, the screen just closes.
                if (file.exists()) {
                    if (file.delete()) {
                        Log.e("-->", "file Deleted :" + selectedImagePath);
                        finish();
                        Intent intent2 = new Intent(getApplicationContext(),
                                MikeyFaceMainActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent2);
                        deleteFromMediaStore(
                                this.getContentResolver(),
                                file);
                    } else {
                        Log.e("-->", "file not Deleted :" + selectedImagePath);
                    }
                }

                finish();
                break;
            case R.id.btn_share:
                try {
                    String appName = getResources().getString(R.string.app_name);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_SUBJECT, appName);

                    Uri uri = Uri.fromFile(new File(imagePath));
                    share.setType("image/png");
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivity(Intent.createChooser(share, "Share Image"));
                } catch (Exception e) {

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_face_effect);
        try {
            // Show Google Banner Ad
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        // INTIALIZE FULL VIEW
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.face_full));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdLoaded() {
                }
            });
        } catch (Exception e) {
        }

        context = this;

        imagePath = getIntent().getExtras().getString("imageID");
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decodes the file at full size with default options; a file that can't be decoded yields
        // null and leaves the image view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        ImageView imgView = findViewById(R.id.displayimage);
        imgView.setImageBitmap(bitmap);
        appName = getResources().getString(R.string.app_name);
        btnBack = findViewById(R.id.btn_back_gallary);
        btnBack.setOnClickListener(this);

        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);

        btnDelete = findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(MikeyFaceImage_Activity.this);

    }
}
