/*
 * Bridges DynamicConfigManager to the game's screens as its listener, keeping static state for the
 * dynamic in-app offers (DynamicIAPClient) shown on the current screen. The manager reports
 * products through onProductAvailable, which decides whether each one joins the visible clients
 * list and logs an impression. Each frame, processClients clears or prunes that list for the
 * current screen id and draws it, and hasEligibleClient routes touches to it. Purchases and reward
 * payloads come back through the other callbacks, which grant items via ConfirmationPopUp. reset
 * clears all static state and installs a fresh listener.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener {
    /**
     * Holds the isAutomatic flag of the most recent sendImpression call.
     */
    public static boolean autoImpression;
    /**
     * Clients visible on the current screen; they are updated, drawn and touched in this order.
     */
    public static ArrayList<DynamicIAPClient> clients = new ArrayList<>();
    /**
     * Clients created for reserved products, keyed by productId, so a later onProductAvailable for
     * the same id reuses the stored client.
     */
    public static DictionaryKeyValue clientsByProductKey = new DictionaryKeyValue();
    /**
     * Spot name the manager assigns to the current screen id, matched against a reserved product's
     * "spot" extras.
     */
    public static String currentSpot = null;
    /**
     * Stays true while hasEligibleClient walks the clients, so a nested call from inside onTouch
     * returns false at once.
     */
    public static boolean checking = false;
    /**
     * Screen id seen on the previous refresh; -1 means none, so the next valid id clears the list.
     */
    public static int lastScreenId = -1;

    public static void showMessage(String s, String s2, int type) {
        showMessageAsync(s,s2, type);
    }

    /**
     * Replaces the collections rather than clearing them, then registers a new instance as the
     * manager's listener.
     */
    public static void reset() {
        clients=new ArrayList<>();
        clientsByProductKey = new DictionaryKeyValue();
        currentSpot = null;
        checking = false;
        lastScreenId = -1;
        DynamicConfigManager.initialize(new DynamicConfigClient());
    }

    public static void sendImpression(boolean isAutomatic, DynamicIAPProduct m) {
        DictionaryKeyValue metaKeyValue = new DictionaryKeyValue();
        // The meta map marks whether the impression was automatic, for example true when the
        // product was auto-shown on entering a screen.
        metaKeyValue.put("isAutoImpression", isAutomatic);
        m.logEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, m.productId, metaKeyValue);
        autoImpression = isAutomatic;
    }

    public static void sendStickerImpression(DynamicIAPProduct m) {
        m.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION, m.productId);
    }

    /**
     * Returns false while ads are blocked or any sub-view is open. Otherwise every client receives
     * the touch with no early break, and the result is true if any of them handled it.
     */
    public static boolean hasEligibleClient(int x, int y) {
        if (Game.isAdsBlocked) return false;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getSubViews().size() >= 1)
            return false;

        boolean stickerFound = false;
        if (!checking) {
            for (DynamicIAPClient client : clients) {
                checking = true;
                if (client.onTouch(x, y))
                    stickerFound = true;
            }
        }
        // Reset unconditionally, so the guard never stays set after a call returns.
        checking = false;
        return stickerFound;
    }

    /**
     * Draws in two passes so every client's minimized form is painted after all full paints, and
     * therefore on top of them.
     */
    public static void processClients(PolygonSpriteBatch gc) {
        if (Game.isAdsBlocked) return;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getSubViews().size() >= 1)
            return;
        // Needs a non-null current canvas, because refreshClients reads its screen id directly.
        refreshClients();

        if (!clients.isEmpty()) {
            for (DynamicIAPClient client : clients) {
                client.update();
                client.paint(gc);
            }
            for (DynamicIAPClient client : clients) {
                client.paintMinimized(gc);
            }
        }

    }

    public static void showMessageAsync(final String title, final String message, final int type) {
        new Thread(new DynamicConfigClient$3(type, title, message)).start();
    }

    /**
     * Uses the canvas default result as the screen id. A change of id empties the list, purchased
     * clients are removed on each call, and an id of -1 also resets the manager's current screen
     * id.
     */
    public static void refreshClients() {
        int id = GameManager.currentCanvas.getDefaultResult();
        if (id != -1) {
            if (lastScreenId != id) {
                lastScreenId = id;
                clients.clear();
            }

            currentSpot = DynamicConfigManager.getSpot(id);
            // Without a spot for this screen, purchased clients are not pruned on this call.
            if (currentSpot == null)
                return;
            if (!clients.isEmpty()) {
                Iterator<DynamicIAPClient> iterator = clients.iterator();
                while (iterator.hasNext()) {
                    DynamicIAPClient client = iterator.next();
                    client.update();
                    // The Iterator's remove is used so clients can be dropped while walking the
                    // list.
                    if (client.getProduct(true) != null && client.getProduct(true).state == DynamicIAPProduct.State.PURCHASED) {
                        iterator.remove();
                    }
                }
            }
        } else {
            DynamicConfigManager.currentScreenId = -1;
            clients.clear();
        }
    }


    @Override
    public void onPurchaseMessage(DynamicIAPProduct product, String message) {
        if (product != null) {
            for (DynamicIAPClient client : clients) {
                if (client.product.productId.equals(product.productId)) {
                    client.showReward(message);
                    DynamicIAPClient.active = false;
                }
            }
        }

    }

    @Override
    public void onConfigReceived(JSONObject jsonObject) {

    }

    @Override
    public void onRewardsReceived(DictionaryKeyValue rewards) {
        try {
            Object[] values = rewards.getAllValues();
            ArrayList<DictionaryKeyValue> rewardList = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                rewardList.add((DictionaryKeyValue) values[i]);
            }
            for (DictionaryKeyValue reward : rewardList) {
                ConfirmationPopUp.applyRewards(reward);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductAvailable(DynamicIAPProduct product, boolean reserved) {
        try {
            if (clientsByProductKey.containsKey(product.productId)) {
                DynamicIAPClient client = (DynamicIAPClient) clientsByProductKey.get(product.productId);
                clients.add(client);
                boolean showing = false;
                try {
                    // Auto-show applies when autoShowScreens maps the current screen id to true,
                    // e.g. {5: true} on screen 5 sets SHOWING.
                    if (client.product.autoShowScreens != null && client.product.autoShowScreens.containsKey(GameManager.currentCanvas.getDefaultResult()) &&
                            (boolean) client.product.autoShowScreens.get(GameManager.currentCanvas.getDefaultResult()))
                        showing = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (showing)
                    client.product.state = DynamicIAPProduct.State.SHOWING;

                if (client.product.state == DynamicIAPProduct.State.SHOWING) {
                    sendImpression(true, product);
                } else {
                    sendStickerImpression(product);
                }
                return;
            } else if (!reserved && !clientsByProductKey.containsKey(product.productId)) {
                // Unlike a reserved product, this client is not stored in clientsByProductKey. A
                // later call for the same product therefore builds another client.
                DynamicIAPClient client = new DynamicIAPClient(product);
                clients.add(client);

                boolean showing = false;
                // Here autoShowScreens has no null check, so a product without it ends in the
                // outer catch after being added to clients.
                if (client.product.autoShowScreens.containsKey(GameManager.currentCanvas.getDefaultResult()) &&
                        (boolean) client.product.autoShowScreens.get(GameManager.currentCanvas.getDefaultResult()))
                    showing = true;
                if (showing)
                    client.product.state = DynamicIAPProduct.State.SHOWING;
                if (client.product.state == DynamicIAPProduct.State.SHOWING) {
                    sendImpression(true, product);
                } else {
                    sendStickerImpression(product);
                }
                return;
            } else {
                DynamicIAPClient client = new DynamicIAPClient(product);
                clientsByProductKey.put(product.productId, client);
                // A reserved product with no spot list stays stored but hidden until it is offered
                // again.
                if (product.extras == null || product.extras.get("spot") == null)
                    return;
                String[] spots = (String[]) product.extras.get("spot");
                // only products placed at the current spot are shown
                for (int i = 0; i < spots.length; i++) {
                    if (spots[i].equals(currentSpot)) {
                        clients.add(client);
                        if (client.product.state == DynamicIAPProduct.State.SHOWING) {
                            sendImpression(true, product);
                        } else {
                            sendStickerImpression(product);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductClosed(DynamicIAPProduct product) {
        // Closing a product only flushes the platform service; the clients list is left for
        // refreshClients to prune.
        PlatformService.flushService();
    }
}
