package com.taltavik.newgameproject.enemies;

/**
 * A state an Enemy registers in statesById. setState leaves the current state through onExit and
 * enters the new one through onEnter; the enemy disposes its states when it is released.
 */
public abstract class EnemyState extends State {
    public abstract void onEnter();

    public abstract void onExit();

    public abstract void dispose();
}
