package com.CydaRix;

/** Declared as a field by the screens; nothing uses a member of it. */
public class MyDatabaseHelper
{
}
