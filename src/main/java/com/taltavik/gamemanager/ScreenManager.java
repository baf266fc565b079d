package com.taltavik.gamemanager;

public class ScreenManager {
}
