/*
 * A Fresco drawee view that loads images from a URL string or Uri with animations playing
 * automatically. Each new Uri builds a controller that reuses the current one. The view is drawn
 * on a hardware layer.
 */
package com.obvono.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 自定义简单的SimpleDraweeView
 */
public class ZAImageView extends SimpleDraweeView {

    public ZAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layer is set once, here, for the view's whole life.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setImageUrl(String url){
        setImageURI(Uri.parse(url));
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // Passing the old controller lets Fresco reuse it instead of creating a new one for each
        // load.
        DraweeController controller = getControllerBuilder()
                .setCallerContext(callerContext)
                .setUri(uri)
                .setOldController(getController())
                .setAutoPlayAnimations(true)
                .build();
        setController(controller);
    }

    @Override
    public PipelineDraweeControllerBuilder getControllerBuilder() {
        // When the inherited builder is not the pipeline type, a new Fresco builder is used, which
        // requires Fresco to be initialised.
        SimpleDraweeControllerBuilder builder = super.getControllerBuilder();
        if(builder != null && builder instanceof PipelineDraweeControllerBuilder){
            return (PipelineDraweeControllerBuilder) builder;
        }
        return Fresco.newDraweeControllerBuilder();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
