package com.garbenex.tjjnPublic.config;

/** Picture verification-code (captcha) helper; the register screen declares one but never uses it. */
public class Code {
}
