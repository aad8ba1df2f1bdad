package com.velnovio.event;

import java.io.Serializable;

/**
 * An event pushed by the server over the long link (messages 118 and 119), posted on the app's
 * event bus as it came.
 */
public class EventMessage implements Serializable {
}
