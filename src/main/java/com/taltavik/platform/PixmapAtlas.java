/*
 * Builds a texture atlas at run time by packing images into pages with a libGDX PixmapPacker.
 * Regions are added by name through getRegion, ensureLoaded or addPage, and each addition
 * refreshes the atlas textures using mipmapped or linear filtering according to
 * Bitmap.mipMapEnabled. writePagesToFiles dumps the resulting page textures as PNGs. After dispose
 * both fields are null, so any later call throws.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Entries are keyed by name. On a miss, the same name is also passed to Gdx.files.internal to build the image,
 * and the lookup is repeated.
 */
public class PixmapAtlas {

    public String name;

    public TextureAtlas atlas;
    public PixmapPacker packer;

    public PixmapAtlas(String name,int atlasWidth,int atlasHeight, int padding, boolean duplicatePadding, boolean useFastGuillotine)
    {
        this.name = name;
        // A true flag selects the skyline packing strategy and false selects the guillotine
        // strategy.
        packer = new PixmapPacker(atlasWidth, atlasHeight, Pixmap.Format.RGBA8888, padding, duplicatePadding, useFastGuillotine ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy());
        atlas = new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion getRegion(String name)
    {
        TextureAtlas.AtlasRegion ret = atlas.findRegion(name);
        if (ret == null)
        {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(name));
            packer.pack(name, pixmap);
            // The pixels have already been copied into a packer page, so the decoded image is
            // freed right away.
            pixmap.dispose();
            // The last argument asks the packer to build mipmaps; it is set only when mipmapped
            // filtering is used.
            if (Bitmap.mipMapEnabled)
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            else
            packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            ret = atlas.findRegion(name);
        }
        return ret;
    }

    public String getName()
    {
        return name;
    }


    public void ensureLoaded(String name_)
    {
        if (atlas.findRegion(name_)==null)
        {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(name_));
            packer.pack(name_, pixmap);
            pixmap.dispose();
            if (Bitmap.mipMapEnabled)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            else
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);

        }
    }


    /**
     * The caller's pixmap is packed but not disposed, so the caller still owns it. A name already
     * present is ignored.
     */
    public void addPage(String name,Pixmap bmp)
    {
        if (atlas.findRegion(name)==null)
        {
            packer.pack(name, bmp);
            if (Bitmap.mipMapEnabled)
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            else
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);

        }
    }

    public void dispose()
    {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;

    }

    public void addPages(Array<Pixmap> bmps)
    {
        // Only reorders the array using the packer's strategy; nothing is packed or added to the
        // atlas.
        packer.sort(bmps);

    }
    public void writePagesToFiles(String path)
    {

        ObjectSet.ObjectSetIterator<Texture> itr = atlas.getTextures().iterator();

        int index = 0;
        while(itr.hasNext)
        {
            // With the path "out/page", files are written as out/page0.png, out/page1.png and so
            // on, in the texture set's iteration order.
            com.badlogic.gdx.files.FileHandle f = new com.badlogic.gdx.files.FileHandle(path + index++ + ".png");
            Texture entry = itr.next();
            if (!entry.getTextureData().isPrepared())
                entry.getTextureData().prepare();
            // Texture data is prepared first if needed so that consumePixmap can return the page
            // pixels.
            PixmapIO.writePNG(f, entry.getTextureData().consumePixmap());

        }
    }

}
