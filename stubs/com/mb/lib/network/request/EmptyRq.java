// Stand-in for the network library's empty request body.
package com.mb.lib.network.request;

public class EmptyRq {
}
