package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;

import e.b.a.u.k;
import e.b.a.u.m;
import e.b.a.u.s.d_2;
import e.b.a.u.s.h;
import e.b.a.y.v;

public class RuntimePacker {
    public h atlas;
    public d_2 packer;

    public RuntimePacker() {
        this.atlas = new RuntimePackerTextureAtlas();
        // Created once per instance. dispose releases it.
        this.packer = new d_2(4096, 4096, k.c_2.RGBA8888, 12, true);
    }

    public void pack() {
        packer.M();
    }

    public h.a_2 findRegion(String name) {
        return atlas.n(name);
    }

    public v<m> getTextures() {
        return atlas.D();
    }

    public void addImage(String name, k image, float padding) {
        packer.O(name, image, padding);
    }

    public void dispose() {
        try {
            // Each texture is disposed on its own, so one failure does not stop the rest.
            v<m> textures = getTextures();
            for (m tex : textures) {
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

        try {
            packer.dispose();
        }catch (GdxRuntimeException e)
        {
            Debug.printMessage("Packer Already disposed !!");
        }

    }

    public void applyLinearFilter(){
        packer.K(atlas, m.a_2.Linear,m.a_2.Linear, false);
    }
}
