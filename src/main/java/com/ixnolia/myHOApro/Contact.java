package com.ixnolia.myHOApro;

public class Contact{

	// private variables
	int _id;
	String _title;
	String _message;
	String _status;

	// Empty constructor
	public Contact(){

	}
	// constructor
	public Contact(int id, String title, String message, String status){
		this._id = id;
		this._title = title;
		this._message = message;
		this._status = status;
	}

	// constructor
	public Contact(int id, String title, String message){
		this._id = id;
		this._title = title;
		this._message = message;
	}

	// constructor
	public Contact(String title, String message){
		this._title = title;
		this._message = message;
	}
	// getting ID
	public int getID(){
		return this._id;
	}

	// setting id
	public void setID(int id){
		this._id = id;
	}

	// getting title
	public String getTitle(){
		return this._title;
	}

	// setting title
	public void setTitle(String title){
		this._title = title;
	}

	// getting message
	public String getMessage(){
		return this._message;
	}

	// setting message
	public void setMessage(String message){
		this._message = message;
	}

	// getting status
	public String getStatus(){
		return this._status;
	}

	// setting status
	public void setStatus(String status){
		this._status = status;
	}


}
