/*
 * Every query here reads one players list, filled from outside and emptied by release or
 * deallocate. Single-player questions go through getPlayer, and most getters are other names for
 * getPlayers or getPlayer, handing back the same list or the same first player. The GameObject
 * predicates cast their argument to Player. The reset methods loop over the list, and
 * resetPlayerCompanions also walks the map's object list to reach the players' drones.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.platform.ArrayList;

/**
 * The players of the loaded level (the map's entity creator adds them to getPlayers()), and the
 * questions the game asks about them. The first one is the main player.
 */
public class PlayerQuery {
    /**
     * Returned as is by every list getter, so all callers share it; its order decides which player
     * is the main one.
     */
    public ArrayList<Player> players = new ArrayList<Player>();

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public ArrayList<Player> getPlayerList() {
        return getPlayers();
    }

    public ArrayList<Player> results() {
        return getPlayers();
    }

    /**
     * An empty list gives null rather than an index error.
     */
    public Player getPlayer() {
        return getPlayers().size() > 0 ? players.get(0) : null;
    }

    /**
     * getInstance, getLevel, getEntities, get and getCenter only forward to getPlayer.
     */
    public Player getInstance() {
        return getPlayer();
    }

    public Player getLevel() {
        return getPlayer();
    }

    public Player getEntities() {
        return getPlayer();
    }

    public Player get() {
        return getPlayer();
    }

    /**
     * Hands back the player's own Point, so changing it moves the player; with no players
     * getPlayer is null and this throws.
     */
    public Point getPosition() {
        return getPlayer().position;
    }

    public Player getCenter() {
        return getPlayer();
    }

    public float getDepth() {
        return getPlayer().zOrder;
    }

    public float getDirectionTarget() {
        return getPlayer().zOrder;
    }

    /**
     * The player nearest to the given position, or null when the map holds none.
     */
    public Entity findEntityNear(Point position) {
        Player nearest = null;
        for (int i = 0; i < getPlayers().size(); i++) {
            // Strict less-than keeps the lower index on a tie, so equal distances favour earlier
            // players.
            if (nearest == null || Utility.distanceBetween(position, players.get(i).position) < Utility.distanceBetween(position, nearest.position)) {
                nearest = players.get(i);
            }
        }
        return nearest;
    }

    public boolean isPlayer(GameObject object) {
        // The instanceof test comes first, so any GameObject may be passed; a Player missing from
        // the list answers false.
        return object instanceof Player && players.contains((Player) object);
    }

    public boolean matches(GameObject object) {
        // Compares by identity with the first player; with an empty list only a null object
        // matches.
        return object == getPlayer();
    }

    /**
     * This and the next four cast without checking, so object must be a Player or a
     * ClassCastException follows.
     */
    public boolean isImmune(GameObject object) {
        return ((Player) object).isImmune;
    }

    public boolean isBlocked(GameObject object) {
        return ((Player) object).isImmune;
    }

    public boolean isProtected(GameObject object) {
        return ((Player) object).isInvincible;
    }

    public boolean isHittable(GameObject object) {
        return ((Player) object).canTakeDamage();
    }

    public boolean canReach(GameObject object) {
        return ((Player) object).canTakeDamage();
    }

    /**
     * Writes into the existing Point rather than replacing it, so anything holding that Point sees
     * the move.
     */
    public void setPlayerPosition(Point position) {
        getPlayer().position.x = position.x;
        getPlayer().position.y = position.y;
    }

    public void setPlayersPosition(Point position) {
        for (int i = 0; i < getPlayers().size(); i++) {
            players.get(i).position.x = position.x;
            players.get(i).position.y = position.y;
        }
    }

    public void resetPlayerStates() {
        for (int i = 0; i < getPlayers().size(); i++) {
            players.get(i).stateManager.changeState(players.get(i).stateManager.getPlaneFlyState());
        }
    }

    public void resetPlayerVelocities() {
        for (int i = 0; i < getPlayers().size(); i++) {
            players.get(i).velocity.x = 0;
            players.get(i).velocity.y = 0;
        }
    }

    public void resetPlayerInputs() {
        for (int i = 0; i < getPlayers().size(); i++) {
            players.get(i).resetActions();
        }
    }

    /**
     * Moves every drone of a player to that player, so companions follow a teleport.
     */
    public void resetPlayerCompanions() {
        ArrayList<GameObject> objects = PolygonMap.getInstance().gameObjectList;
        for (int i = 0; i < objects.size(); i++) {
            // Only drones owned by a player in this list move; drones of other owners stay put.
            if (objects.get(i) instanceof Drone && getPlayers().contains(((Drone) objects.get(i)).owner)) {
                Drone drone = (Drone) objects.get(i);
                drone.setPosition(drone.owner.position.x, drone.owner.position.y);
            }
        }
    }

    /**
     * A bonus area has no waves, so the wave info is cleared; it comes back on the return.
     */
    public void onEnterBonusArea() {
        HUDManager.clearWaveInfo();
    }

    public void onReturnFromArea() {
        HUDManager.showWaveInfo();
    }

    public void hideHud() {
        HUDHelpPrompts.setVisible(false);
    }

    public void showHud() {
        HUDHelpPrompts.show();
    }

    /**
     * Stops every player; slow motion starts from rest.
     */
    public void reset() {
        resetPlayerVelocities();
    }

    public void release() {
        // Only drops the list's references; nothing else happens to the players.
        players.clear();
    }

    public void deallocate() {
        players.clear();
    }
}
