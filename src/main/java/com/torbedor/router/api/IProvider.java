package com.torbedor.router.api;

/**
 * Marks a service that the router hands out by path (Router.addProvider / getProvider).
 */
public interface IProvider {
}
