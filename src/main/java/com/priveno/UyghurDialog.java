package com.priveno;

public class UyghurDialog {
}
