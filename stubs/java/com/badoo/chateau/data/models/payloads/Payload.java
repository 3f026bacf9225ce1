// Stand-in for Chateau's message payload type (not served): what a message carries.
package com.badoo.chateau.data.models.payloads;

public interface Payload {
}
