package com.taltavik.platform;

import e.b.a.i;
import e.b.a.u.k;
import e.b.a.u.l;
import e.b.a.u.m;
import e.b.a.u.s.c_2;
import e.b.a.u.s.h;
import e.b.a.y.a_2;
import e.b.a.y.v;

/**
 * Entries are keyed by name. On a miss, the same name is also passed to i.e.a to build the image,
 * and the lookup is repeated.
 */
public class PixmapAtlas {

    public String name;

    public h atlas;
    public c_2 packer;

    public PixmapAtlas(String name,int atlasWidth,int atlasHeight, int padding, boolean duplicatePadding, boolean useFastGuillotine)
    {
        this.name = name;
        packer = new c_2(atlasWidth, atlasHeight, k.c_2.RGBA8888, padding, duplicatePadding, useFastGuillotine ? new c_2.e_2() : new c_2.a_2());
        atlas = new h();
    }

    public h.a_2 getRegion(String name)
    {
        h.a_2 ret = atlas.n(name);
        if (ret == null)
        {
            packer.H(name, new k(i.e.a(name)));
            // Mipmapped filters are used only when Bitmap.mipMapEnabled is set; otherwise linear
            // filters, with false as the last argument.
            if (Bitmap.mipMapEnabled)
            packer.K(atlas, m.a_2.MipMapLinearNearest, m.a_2.MipMapLinearNearest, true);
            else
            packer.K(atlas, m.a_2.Linear, m.a_2.Linear, false);
            ret = atlas.n(name);
        }
        return ret;
    }

    public String getName()
    {
        return name;
    }


    public void ensureLoaded(String name_)
    {
        if (atlas.n(name_)==null)
        {
            packer.H(name_, new k(i.e.a(name_)));
            if (Bitmap.mipMapEnabled)
                packer.K(atlas, m.a_2.MipMapLinearNearest, m.a_2.MipMapLinearNearest, true);
            else
                packer.K(atlas, m.a_2.Linear, m.a_2.Linear, false);

        }
    }


    public void addPage(String name,k bmp)
    {
        // An existing name is left untouched, and bmp is then not used.
        if (atlas.n(name)==null)
        {
            packer.H(name, bmp);
            if (Bitmap.mipMapEnabled)
                packer.K(atlas, m.a_2.MipMapLinearNearest, m.a_2.MipMapLinearNearest, true);
            else
                packer.K(atlas, m.a_2.Linear, m.a_2.Linear, false);

        }
    }

    /**
     * Both fields are nulled, so no other method may be called afterwards.
     */
    public void dispose()
    {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;

    }

    public void addPages(a_2<k> bmps)
    {
        packer.I(bmps);

    }
    /**
     * Files are named path plus a running index, so "out/page" gives "out/page0.png",
     * "out/page1.png" and so on.
     */
    public void writePagesToFiles(String path)
    {

        v.a_2<m> itr = atlas.D().iterator();

        int index = 0;
        while(itr.a)
        {
            e.b.a.t.a_2 f = new e.b.a.t.a_2(path + index++ + ".png");
            m entry = itr.next();
            if (!entry.R().b())
                entry.R().prepare();
            l.b(f, entry.R().d());

        }
    }

}
