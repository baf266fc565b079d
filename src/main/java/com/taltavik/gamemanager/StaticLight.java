package com.taltavik.gamemanager;

public class StaticLight {
}
