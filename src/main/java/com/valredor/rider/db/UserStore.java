package com.valredor.rider.db;

import android.content.Context;

import com.valredor.rider.Valredor;
import com.valredor.rider.model.Account;
import com.valredor.rider.model.JsonPayload;
import com.valredor.rider.model.Reservation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Scanner;

/**
 * On-device cache of the signed-in user: the account with its trips (serialized) and the
 * reservations looked up for it (as JSON, by reservation number), under files/user.
 */
public class UserStore
{
	private final File directory;

	public UserStore(Context context)
	{
		directory = new File(context.getFilesDir(), "user");
		directory.mkdirs();
	}

	private File accountFile()
	{
		return new File(directory, "account");
	}

	private File reservationFile(String pnrNumber)
	{
		return new File(directory, pnrNumber.toUpperCase(Locale.US) + ".json");
	}

	/**
	 * Saves the account with its trips, replacing the saved one (Account.save writes through here).
	 */
	public void saveAccount(Account account)
	{
		try
		{
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(accountFile()));
			out.writeObject(account);
			out.close();
		}
		catch (Exception e)
		{
			Valredor.logger.error("Failed to save account", e);
		}
	}

	/**
	 * @return the saved account, or null if none was saved or it can't be read
	 */
	public Account loadAccount()
	{
		if (!accountFile().exists())
		{
			return null;
		}

		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(accountFile()));
			Account account = (Account) in.readObject();
			in.close();
			return account;
		}
		catch (Exception e)
		{
			Valredor.logger.error("Failed to load account", e);
			return null;
		}
	}

	/**
	 * Same as loadAccount.
	 */
	public Account loadSession()
	{
		return loadAccount();
	}

	/**
	 * Removes the saved account; cached reservations stay.
	 */
	public void clearSession()
	{
		accountFile().delete();
	}

	/**
	 * Removes everything stored for the user.
	 */
	public void clear()
	{
		for (File file : directory.listFiles())
		{
			file.delete();
		}
	}

	/**
	 * Caches the reservation under its number.
	 */
	public void store(Reservation reservation)
	{
		try
		{
			Writer out = new OutputStreamWriter(new FileOutputStream(reservationFile(reservation.pnrNumber)), "UTF-8");
			out.write(reservation.toJson().toString());
			out.close();
		}
		catch (Exception e)
		{
			Valredor.logger.error("Failed to store reservation " + reservation.pnrNumber, e);
		}
	}

	public boolean contains(String pnrNumber)
	{
		return reservationFile(pnrNumber).exists();
	}

	/**
	 * @return the cached reservation, or null
	 */
	public Reservation get(String pnrNumber)
	{
		try
		{
			Scanner in = new Scanner(reservationFile(pnrNumber), "UTF-8");
			Reservation reservation = new Reservation(new JsonPayload(in.useDelimiter("\\A").next()));
			in.close();
			return reservation;
		}
		catch (Exception e)
		{
			Valredor.logger.error("Failed to read reservation " + pnrNumber, e);
			return null;
		}
	}

	public void remove(String pnrNumber)
	{
		reservationFile(pnrNumber).delete();
	}
}
