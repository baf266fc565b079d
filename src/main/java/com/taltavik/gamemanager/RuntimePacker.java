/*
 * Wraps a texture atlas and a packer that collects named pixmaps to be packed at run time.
 * addImage, pack and applyLinearFilter pass straight through to the packer, while findRegion and
 * getTextures read the atlas.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import e.b.a.u.s.d_2;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class RuntimePacker {
    public TextureAtlas atlas;
    public d_2 packer;

    public RuntimePacker() {
        this.atlas = new RuntimePackerTextureAtlas();
        this.packer = new d_2(4096, 4096, Pixmap.c_2.RGBA8888, 12, true);
    }

    public void pack() {
        packer.M();
    }

    public TextureAtlas.a_2 findRegion(String name) {
        return atlas.findRegion(name);
    }

    public v<Texture> getTextures() {
        return atlas.getTextures();
    }

    public void addImage(String name, Pixmap image, float padding) {
        packer.O(name, image, padding);
    }

    public void dispose() {
        try {
            v<Texture> textures = getTextures();
            // Each texture is disposed on its own, so one failure does not stop the rest.
            for (Texture tex : textures) {
                try {
                    tex.dispose();
                }catch (Exception ignored)
                {}
            }
            textures.clear();
            atlas.dispose();
        }catch (GdxRuntimeException e)
        {
            Debug.printMessage("Atlas Already disposed !!");
        }

        // The packer is disposed in its own try, so it is still released when atlas disposal
        // throws.
        try {
            packer.dispose();
        }catch (GdxRuntimeException e)
        {
            Debug.printMessage("Packer Already disposed !!");
        }

    }

    public void applyLinearFilter(){
        packer.K(atlas, Texture.a_2.Linear,Texture.a_2.Linear, false);
    }
}
