package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

/**
 * Watches the players of the level. Each death costs a life; while lives are left the plane
 * respawns, and when none is left the revive screen
 * (ScreenSaveME, ViewGameplay.continueScreen) opens, which revives the players or leaves the level.
 */
public class PlayerManager {
    public ArrayList<Player> players;
    public ArrayList<Player> dyingPlayers = new ArrayList<>();

    public PlayerManager() {
        players = ViewGameplay.playerQuery.getPlayers();
    }

    public ArrayList<Player> getPlayers() {
        return players;
    }

    public Player getMainPlayer() {
        return players.get(0);
    }

    public Player getNearestPlayer(Point point) {
        Player nearest = null;
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            float distance = Utility.distanceBetween(point, players.get(i).position);
            if (distance < minDistance) {
                minDistance = distance;
                nearest = players.get(i);
            }
        }
        return nearest;
    }

    public void update() {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player.isDying()) {
                if (!dyingPlayers.contains(player)) {
                    dyingPlayers.add(player);
                    onPlayerDeath(player);
                }
            } else {
                dyingPlayers.remove(player);
            }
        }
    }

    public void onPlayerDeath(Player player) {
        PlayerProfile.removeLife();
        if (PlayerProfile.getLives() <= 0) {
            ViewGameplay.setScreen(ViewGameplay.continueScreen);
        } else {
            // A life is left: the die state respawns the plane when its timer ends.
            ((PlayerStateDie) player.stateManager.getState(8)).respawnTimer.restart();
        }
    }

    public void dispose() {
        players = null;
        dyingPlayers.clear();
        dyingPlayers = null;
    }
}
