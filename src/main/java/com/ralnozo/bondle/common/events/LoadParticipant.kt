/*
 * Holds a mutable participant id string and defines no behavior of its own.
 */
package com.ralnozo.bondle.common.events

class LoadParticipant(var participantId: String) {

}
