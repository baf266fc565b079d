package com.taltavik.gamemanager;

public class DecorationImageADDOWNLOAD {
}
