/*
 * Holds a puid and a price as strings, with JVM accessors named getpuid/setpuid and
 * getprice/setprice; the empty constructor leaves both fields as empty strings.
 */
package com.fenrodor.emergencyandsafety

class responseuids {
    @get:JvmName("getpuid")
    @set:JvmName("setpuid")
    var puid : String = ""
    @get:JvmName("getprice")
    @set:JvmName("setprice")
    var  price : String  = ""
    constructor(){

    }
    public constructor(puid : String  , price : String  ){

        this.puid = puid
        this.price = price


    }
}
