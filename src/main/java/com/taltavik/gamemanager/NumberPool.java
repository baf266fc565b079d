package com.taltavik.gamemanager;

public class NumberPool {
}
