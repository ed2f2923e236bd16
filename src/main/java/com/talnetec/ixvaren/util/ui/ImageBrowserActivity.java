/*
 * Full-screen image viewer: it takes either one picture or a list with a start index from the
 * launching intent, shows them in a swipeable pager, and keeps the n/count indicator and the
 * caption in step with the current page. Each page loads its image through Glide into a custom
 * target. That target toggles a loading overlay and arms the long-press handler only once the
 * image has arrived. A long press turns the image into a local file, downloading it into the
 * picture cache when needed. It then scans that file for a QR code in the background and offers a
 * menu to save the image or act on the code. Tapping the image or pressing back closes the screen
 * with a fade-out.
 */
package com.talnetec.ixvaren.util.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.ixvaren.android.utils.AlertUtil;
import cn.ixvaren.android.utils.AndroidUtil;
import cn.ixvaren.android.utils.FileUtil;
import cn.ixvaren.android.utils.StorageUtil;
import cn.ixvaren.android.utils.http.HttpUtil;
import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.image.load.LoadImageUtil;
import cn.ixvaren.android.view.HackyViewPager;
import cn.ixvaren.java.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.api.biz.task.EasyLocalTask;
import com.talnetec.ixvaren.model.AttachPic;
import com.talnetec.ixvaren.ui.BaseActivity;
import com.talnetec.ixvaren.util.ScanningImageQrUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览
 * <p>
 */
public class ImageBrowserActivity extends BaseActivity {

    /**
     * Set only when the intent carries a single picture, and it then replaces any list passed as
     * pics.
     */
    private AttachPic picture;
    private List<AttachPic> attachPics;
    /**
     * Zero-based position of the page being shown; seeded from the intent and updated on every
     * page change.
     */
    private int index;
    private TextView tvNumIndicator, tvDesc;
    /**
     * Shows decoded QR text that is neither a web URL nor a scheme URI; tapping it hides it again
     * (see onClick).
     */
    private TextView tvQrInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_300, R.anim.none_300);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.activity_image_browser);
        Intent intent = getIntent();
        picture = (AttachPic) intent.getSerializableExtra("pic");
        index = intent.getIntExtra("index", 0);
        attachPics = (List<AttachPic>) intent.getSerializableExtra("pics");
        // A single picture wins over the list: the list becomes just that picture, but index keeps
        // the value read from the intent, so it must be 0 in this case for the lookups below to
        // stay in range.
        if (picture != null) {
            attachPics = new ArrayList<>();
            attachPics.add(picture);
        }
        HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        tvNumIndicator = (TextView) findViewById(R.id.tv_num_indicator);
        tvDesc = (TextView) findViewById(R.id.tv_dese);
        tvQrInfo = (TextView) findViewById(R.id.tv_qr_info);
        tvQrInfo.setOnClickListener(this);

        // The intent must supply pic or pics. count is captured once and reused by the page
        // listener, since nothing here changes the list after this point.
        final int count = attachPics.size();
        // The indicator is only filled when there is more than one picture; e.g. index 2 of 5
        // shows 3/5.
        if (count > 1) {
            tvNumIndicator.setText((index + 1) + "/" + count);
        }
        // Initial caption; an empty description leaves the text view as the layout defines it.
        String desc = attachPics.get(index).getDesc();
        if (!StringUtil.isEmpty(desc)) {
            tvDesc.setText(desc);
        }

        viewPager.setAdapter(pagerAdapter);
        // Jumps to the start page before the listener is attached, so this initial selection does
        // not pass through onPageSelected; the indicator and caption were set above instead.
        viewPager.setCurrentItem(index);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with the pager. The caption is cleared explicitly so that a
                // previous page's text does not remain under a page without a description.
                index = position;
                tvNumIndicator.setText((index + 1) + "/" + count);
                String desc = attachPics.get(index).getDesc();
                if (!StringUtil.isEmpty(desc)) {
                    tvDesc.setText(desc);
                } else {
                    tvDesc.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * needDownloadImage is false when localImageFile already exists, including the file: case
     * where imageUrl is null. The background step downloads synchronously if asked and then scans
     * the file. The UI step either reports failure or shows a menu, whose variant is picked by
     * whether a QR code was decoded.
     */
    private void doScanPic(final boolean needDownloadImage, final String imageUrl, final File localImageFile) {
        new EasyLocalTask<Void, Boolean>() {

            // Written in doInBackground and read in onPostExecute; null selects the menu without
            // the QR entry.
            private String qrCode;

            @Override
            protected void onPreExecute() {
                getSimpleLoadingView().show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    if (needDownloadImage) {
                        DownloadRequestForm requestForm = new DownloadRequestForm(imageUrl, localImageFile);
                        HttpUtil.downloadSync(requestForm, null);
                    }
                    qrCode = ScanningImageQrUtil.scanning(localImageFile.getAbsolutePath());
                } catch (Exception e) {
                    // Only a downloaded copy is dropped, never the user's own file.
                    if (imageUrl != null) localImageFile.delete();
                    // Any exception, from the download or from the scan, yields false, and
                    // onPostExecute then shows the failure message instead of the menu.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                getSimpleLoadingView().hide();
                if (!result) {
                    App.Logger.t(ImageBrowserActivity.this, "获取图片信息失败");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ImageBrowserActivity.this);
                // Entry 0 saves the resolved local file to the gallery, and entry 1 passes the
                // decoded text to handleQr; which entries are offered comes from the two array
                // resources.
                builder.setItems(qrCode == null ? R.array.browsing_image_operation_menu1 : R.array.browsing_image_operation_menu2,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        saveBrowsingImage(localImageFile.getAbsolutePath());
                                        break;
                                    case 1:
                                        handleQr(null, qrCode);
                                        break;
                                }
                            }
                        });
                AlertDialog dlg = builder.create();
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                dlg.setCanceledOnTouchOutside(true);
                // The task can finish after the user has left the screen, so the dialog is not
                // shown on a finishing activity.
                if (!isFinishing()) dlg.show();
            }
        }.execute();
    }

    /**
     * Copies the local image file into the device gallery off the main thread, names it with the
     * current time in milliseconds, and reports success or failure with a string resource.
     */
    private void saveBrowsingImage(String imgUrlPath) {
        new EasyLocalTask<Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File file = new File(imgUrlPath);
                return AndroidUtil.saveImageWithAndroidQ(ImageBrowserActivity.this, file, String.valueOf(System.currentTimeMillis()), "");
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    AlertUtil.t(ImageBrowserActivity.this, R.string.save_image_succeeded);
                } else {
                    AlertUtil.t(ImageBrowserActivity.this, R.string.save_image_failed);
                }
            }
        }.execute();
    }

    private void handleQr(Bitmap bmp, String qrCode) {
        if (StringUtil.isUrl(qrCode)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", qrCode);
            startActivity(intent);
        } else if (!StringUtil.isUrl(qrCode) && qrCode.contains("://")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrCode));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                App.Logger.t(this, R.string.not_install_the_app);
            }
        } else {
            tvQrInfo.setVisibility(View.VISIBLE);
            tvQrInfo.setText(qrCode);
        }

    }

    private String doSaveBrowsingImage(String imgUrlPath) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), imgUrlPath, String.valueOf(System.currentTimeMillis()), ""));

            cursor = getContentResolver().query(uri, null, null, null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Builds each page on demand from attachPics. Pages are plain inflated views returned as their
     * own key, which is why isViewFromObject compares the view itself.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return attachPics.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(container.getContext(),
                    R.layout.item_image_browser, null);
            PhotoView pv = (PhotoView) v.findViewById(R.id.photo_view);
            // Caps pinch zoom at a scale of 6.
            pv.setMaxScale(6f);
            View loadingView = v.findViewById(R.id.rl_loading);
            AttachPic pic = attachPics.get(position);
            // 设置触摸关闭事件
            pv.setOnViewTapListener(imageTapListener);
            // The target carries the URL and the page's loading overlay, so it can switch the
            // overlay and tag the view for the long-press handler when loading ends.
            MyDrawableImageViewTarget target = new MyDrawableImageViewTarget(pv);
            target.setImageUri(pic.getPicUrl());
            target.setLoadingView(loadingView);

            App.Logger.e("LOAD_IMAGE", "IMAGE_URL=" + pic.getPicUrl());
            // 500 ms cross-fade from the placeholder to the loaded image; the same drawable is
            // used as both placeholder and error image.
            DrawableCrossFadeFactory factory =
                    new DrawableCrossFadeFactory.Builder(500).setCrossFadeEnabled(true).build();
            Glide.with(ImageBrowserActivity.this)
                    .load(pic.getPicUrl())
                    .error(R.drawable.default_image_browser_loading)
                    .placeholder(R.drawable.default_image_browser_loading)
                    .transition(DrawableTransitionOptions.with(factory))
                    .into(target);

            // The adapter must add the page to the container itself; destroyItem removes that same
            // view.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * Reads the URL that onResourceReady tagged on the view. A file: URL is used in place if the
     * file exists. Any other URL maps to a cache file in the original-picture cache directory,
     * named by the URL's hashCode (e.g. hashCode 12345 gives file 12345, a negative one gives
     * -12345), and is downloaded only if that file is missing. Returning false leaves the long
     * press unconsumed.
     */
    private View.OnLongClickListener imageLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            String imageUrl = (String) v.getTag(R.string.convertview_clicklistener_tag);
            if (imageUrl.startsWith(LoadImageUtil.PREFIX_FILE)) {
                File file = new File(imageUrl.replace(LoadImageUtil.PREFIX_FILE, ""));
                if (FileUtil.isFileExists(file)) {
                    doScanPic(false, null, file);
                } else {
                    App.Logger.t(ImageBrowserActivity.this, "获取图片信息失败");
                }
            } else {
                File picCacheDir = StorageUtil.getChildDirOfPicCache("original");
                File localImageFile = new File(picCacheDir, "" + imageUrl.hashCode());
                doScanPic(!FileUtil.isFileExists(localImageFile), imageUrl, localImageFile);
            }


            return false;
        }
    };

    /**
     * A single tap on the image closes the viewer with the same fade-out as the back key.
     */
    private PhotoViewAttacher.OnViewTapListener imageTapListener = new PhotoViewAttacher.OnViewTapListener() {

        @Override
        public void onViewTap(View v, float x, float y) {
            finish();
            overridePendingTransition(R.anim.none_300, R.anim.fade_out_300);
        }
    };


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The QR text view hides itself when tapped.
        if (v.getId() == R.id.tv_qr_info) {
            tvQrInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.none_300, R.anim.fade_out_300);
    }

    /**
     * Glide target that also drives the page's loading overlay. It attaches the long-press scan
     * only in onResourceReady and detaches it when a load starts or fails, so only a loaded image
     * can be scanned.
     */
    private class MyDrawableImageViewTarget extends DrawableImageViewTarget {
        private String imageUri;
        private View loadingView;

        public MyDrawableImageViewTarget(ImageView imageView) {
            super(imageView);
        }

        public void setImageUri(String uri) {
            this.imageUri = uri;
        }

        public void setLoadingView(View loadingView) {
            this.loadingView = loadingView;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            loadingView.setVisibility(View.GONE);
            if (view != null) view.setOnLongClickListener(null);
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            loadingView.setVisibility(View.VISIBLE);
            if (view != null) view.setOnLongClickListener(null);
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            super.onResourceReady(resource, transition);
            loadingView.setVisibility(View.GONE);
            if (view != null) {
                // The tag key is a string resource id, and the long-press handler reads the URL
                // back with that same key.
                view.setTag(R.string.convertview_clicklistener_tag, imageUri);
                view.setOnLongClickListener(imageLongClickListener);
            }
        }
    }
}
