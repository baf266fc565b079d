package com.taltavik.gamemanager;

public class StaticInitializer {
}
