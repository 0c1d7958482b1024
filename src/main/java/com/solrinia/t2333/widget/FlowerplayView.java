/*
 * Falling-petal animation built on AnimatedView. It keeps a list of Petal objects, rebuilds the
 * whole list in resetParticles, and advances or draws each petal on every updateParticles or
 * drawParticles call. The five petal images are loaded once, in the constructors, and the petals
 * share them in turn.
 */
package com.solrinia.t2333.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.solrinia.t2333.R;

import java.util.ArrayList;
import java.util.List;

public class FlowerplayView extends AnimatedView {

    List<Petal> particles = new ArrayList<Petal>();

    /**
     * Number of petals created on each reset.
     */
    private int particleCount = 80;

    Bitmap[] petalBitmaps = new Bitmap[5];

    public FlowerplayView(Context context) {
        super(context);
        loadBitmaps();
    }

    public FlowerplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
    }

    public void loadBitmaps() {
        Resources res = getContext().getResources();
        // Each resource must be a bitmap, because it is cast to BitmapDrawable; the slot order
        // only decides which petals receive which image.
        petalBitmaps[0] = ((BitmapDrawable) res.getDrawable(R.drawable.cherry_blossom_01)).getBitmap();
        petalBitmaps[1] = ((BitmapDrawable) res.getDrawable(R.drawable.cherry_blossom_04)).getBitmap();
        petalBitmaps[2] = ((BitmapDrawable) res.getDrawable(R.drawable.cherry_blossom_02)).getBitmap();
        petalBitmaps[3] = ((BitmapDrawable) res.getDrawable(R.drawable.cherry_blossom_03)).getBitmap();
        petalBitmaps[4] = ((BitmapDrawable) res.getDrawable(R.drawable.cherry_blossom_05)).getBitmap();
    }

    @Override
    protected void drawParticles(Canvas canvas) {
        for (Petal p : particles) {
            p.draw(canvas);
        }
    }

    @Override
    protected void updateParticles() {
        for (Petal p : particles) {
            p.update();
        }
    }

    @Override
    protected void resetParticles() {
        // Previous petals are dropped, so every reset starts a fresh set.
        if (particles.size() > 0) {
            particles.clear();
        }

        int bCount = petalBitmaps.length;
        for (int i = 0; i < particleCount; i++) {
            // Images are assigned round robin, so 80 petals and 5 images use each image 16 times.
            // The petals get the current height and width, so a reset before layout passes 0 for
            // both.
            Petal p = new Petal(petalBitmaps[i % bCount], getHeight(), getWidth());
            particles.add(p);
        }

    }

}
