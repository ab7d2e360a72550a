package com.obvifen.commonsdk;

/**
 * What CommonSdkFactory.getSdkReturn hands the game: the bridge seen from its answering side.
 */
public interface IReturnCall {
}
