/*
 * The role events a game reports through UserData, one per stage.
 */
package com.obvifen.commonsdk;

public enum GAME_ACTION {
    CREATE_ROLE,
    ENTER_SERVER,
    ROLE_LEVEL_UP,
    LOAD_RESOURCE,
    SELECT_SERVER,
    LOGIN_GAME
}
