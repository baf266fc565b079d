package com.taltavik.gamemanager;

public class Selector {
}
