package com.cydador.go.app.network;

/**
 * The network service of the screens: IP region, clubs, registration, the device's courses,
 * orders and scores. Its replies reach a Messenger through ServiceResultSender.
 */
public class ContactWithService extends NettyService {
}
