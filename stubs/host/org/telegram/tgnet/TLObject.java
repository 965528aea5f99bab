// Stand-in for the host messenger app's TLObject: base type of its server requests and replies.
package org.telegram.tgnet;

public class TLObject {
}
