/*
 * Builds the diamond shop catalogue from a config JSON array into gemPacks, keyed 1 to n in array
 * order, then asks the platform store for live prices on a background thread. Until that thread
 * finishes, each pack keeps the price string from the config.
 */
package app.energy;

import com.badlogic.gdx.utils.JsonValue;

import data.EventParams;
import data.StringList;
import platform.PlatformInfo;
import platform.ProductInfo;

public class GemShop {

    public static EventParams gemPacks = new EventParams();

    public static void loadGemShop(JsonValue jsonValue) {
        if(jsonValue == null) return;

        StringList iapIDs = new StringList();

        for (int i = 0; i < jsonValue.size; i++) {
            // Keys start at 1, so two entries become keys 1 and 2, and the in-app ids are
            // collected in the same order.
            gemPacks.put(i + 1, new GemPack(jsonValue.s(i)));
            iapIDs.add(((GemPack) gemPacks.get(i + 1)).iapId);
        }

        final String[] keys = new String[iapIDs.size()];
        for (int i = 0; i < iapIDs.size(); i++) {
            keys[i] = (String) iapIDs.get(i);
        }

        // Fill in the store prices of the packs in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProductInfo[] products = PlatformInfo.getProductDetails(keys);

                if (products != null) {
                    for (int i = 0; i < products.length; i++) {
                        if (products[i] != null) {
                            for (Object o : gemPacks.values()) {
                                GemPack gemPack = (GemPack) o;

                                if (gemPack.iapId.equals(products[i].productId)) {
                                    // The store price is the currency followed directly by the
                                    // amount; every pack with a matching id is updated, and packs
                                    // the store did not return keep their config price.
                                    gemPack.price = products[i].currency + products[i].amount;
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }


    public static class GemPack {
        public String title = "";
        public String iapId = "";
        public String price = "";
        public int gems = 0;
        public boolean setSelector = false;

        /**
         * title, iapID, price and gems are required, because libGDX getString and getInt throw
         * when a child is missing; setSelector defaults to false.
         */
        public GemPack(JsonValue jsonValue) {
            title = jsonValue.getString("title");
            iapId = jsonValue.getString("iapID");
            price = jsonValue.getString("price");
            gems = jsonValue.getInt("gems");
            setSelector = jsonValue.getBoolean("setSelector", false);
        }
    }
}
