package com.taltavik.gamemanager;

public class AddItemSlot {
}
