/*
 * Loads images through the Fresco pipeline, either as a decoded bitmap handed to a subscriber or
 * into a ZAImageView through a newly built drawee controller. Requests are downscaled with
 * ResizeOptions only when a positive width and height are known; otherwise the full image is
 * requested. Each controller build passes the view's current controller as the old one so Fresco
 * can reuse it.
 */
package com.obvono.ui.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.za.runtime.RuntimeManager;
import com.obvono.ui.widget.ZAImageView;

public class ImageLoader {

    /**
     * An empty URL returns without fetching and without calling the subscriber. A width or height
     * of zero or less disables resizing, so (300, 0) decodes at full size while (300, 200) passes
     * 300x200 as the resize target.
     */
    public static void fetchDecodedBitmap(String imageUrl, int width, int height, BaseBitmapDataSubscriber subscriber) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ResizeOptions resizeOptions = null;
        if (width > 0 && height > 0) {
            resizeOptions =new ResizeOptions(width, height);
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(resizeOptions)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        // A missing subscriber is replaced by one that ignores both result and failure, so the
        // fetch still runs and the data source always has a subscriber.
        if (subscriber == null) {
            subscriber = new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            };
        }
        // CallerThreadExecutor runs the subscriber callbacks on whichever thread delivers the
        // result, which is not necessarily the main thread.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Does nothing for a null view and clears the image for an empty URL. It loads only into
     * ZAImageView instances, so any other ImageView with a non-empty URL is left unchanged.
     */
    private static void applyImage(String imageUrl, ImageView imageView, ControllerListener controllerListener) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageURI(null);
            return;
        }

        if(imageView instanceof ZAImageView) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            int h = 0;
            int w = 0;
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so only explicit positive
            // pixel sizes lead to resizing below.
            if (params != null) {
                h = params.height;
                w = params.width;
            }

            ZAImageView zaImageView = (ZAImageView) imageView;
            PipelineDraweeControllerBuilder builder = zaImageView.getControllerBuilder();
            builder.setCallerContext(zaImageView.getContext());
            builder.setOldController(zaImageView.getController());
            // Any URL containing ".gif" is loaded by URI with animations auto-playing and is never
            // resized.
            if (imageUrl.indexOf(".gif") >= 0) {
                builder.setAutoPlayAnimations(true);
                builder.setUri(imageUrl);
            } else {
                // For example, a layout of 0 or -1 in either dimension sets the plain URI, while
                // 120x80 builds a request with ResizeOptions(120, 80).
                if (h <= 0 || w <= 0) {
                    builder.setUri(imageUrl);
                } else {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                            .setResizeOptions(new ResizeOptions(w, h))
                            .build();
                    builder.setImageRequest(request);
                }
            }
            if (controllerListener != null) {
                builder.setControllerListener(controllerListener);
            }
            zaImageView.setController(builder.build());
        }

    }

    public static void loadImage(String imageUrl, ImageView imageView) {
        applyImage(imageUrl, imageView, null);
    }

    /**
     * The controller loads a URI with the res scheme and the resource id as its path, with
     * animation auto-play on.
     */
    public static void loadResImage(int res, ZAImageView imageView) {
        String packageName = RuntimeManager.Companion.getApplication().getPackageName();
        String url = "res://" + packageName + "/" + res;
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(res))
                .build();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setUri(uri);
        builder.setOldController(imageView.getController());
        builder.setAutoPlayAnimations(true);
        imageView.setController(builder.build());
    }
}
