// Stand-in for Chateau's message payload type (not served): what a message carries.
package com.badoo.chateau.a.a.a;

public interface b_2 {
}
