package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A light of the map: its image drawn with additive blending over what lies below.
 */
public class StaticLight extends DecorationImage {

    public StaticLight(EntityMapInfo info) {
        super(info);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraDelta) {
        int src = g.getBlendSrcFunc();
        int dst = g.getBlendDstFunc();
        g.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        super.drawBody(g, cameraDelta);
        g.setBlendFunction(src, dst);
    }
}
