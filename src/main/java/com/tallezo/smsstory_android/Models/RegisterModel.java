/*
 * Plain pair of key and token strings, stored exactly as passed.
 */
package com.tallezo.smsstory_android.Models;

public class RegisterModel {

    public String key;
    public String token;

    public RegisterModel(String key, String token){

        this.key = key;
        this.token = token;
    }
}
