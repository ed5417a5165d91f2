package com.garbelix.sdk.utils.factory;

/**
 * base factory: the spy registry shared with the IGG tree's factories.
 */
public class ModuleBaseFactory extends com.syvitia.sdk.utils.factory.ModuleBaseFactory {
}
