/*
 * Draws a seat map at runtime from the layout string seats and tracks which free seats the user
 * picks. onCreate walks that string one character at a time. A '/' starts a new horizontal row. U,
 * A and R add seat cells tagged with usedCode, availableCode and bookingCode. '_' adds an aisle
 * cell that shows the row number, and any other character adds a column-header letter. Every seat
 * cell shares onClick, which toggles available seats in strSeat and shows a toast for booked or
 * reserved ones.
 */
package com.dji.koinpay.administration;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dji.koinpay.R;

import java.util.ArrayList;
import java.util.List;

public class SeatActivity extends AppCompatActivity implements View.OnClickListener {

    public ViewGroup layoutSeat;
    /**
     * Column letters, indexed by the column counter noAlfaBed in onCreate; a header cell reads
     * words[noAlfaBed] and a seat cell reads words[noAlfaBed-1].
     */
    public String words[] = {"A","B","C","D"};
    /**
     * Each '/'-separated segment is one row of five cells, two seats, an aisle and two seats. The
     * first segment, "QQ_QQ", is the header row that prints A to D.
     */
    public String seats = "/QQ_QQ/RR_RR/RR_RR/RR_RR/UU_AA/UU_AA/AA_AA/AA_AA/UU_UU/UU_AA/UU_AA/UA_UU/AA_AU";
    /**
     * Seat cells in creation order; header and aisle cells are not added.
     */
    public List<TextView> seat = new ArrayList<>();
    public int sizeSeat = 160;
    public int spasiSeat = 10;
    /**
     * These tag values are stored on each seat view and compared in onClick to decide how a tap is
     * handled.
     */
    public int availableCode = 1;
    public int usedCode = 2;
    public int bookingCode = 3;
    /**
     * Selected seat ids, each followed by a comma, for example "5,12," after picking seats 5 and
     * 12.
     */
    public String strSeat = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat);

        layoutSeat = findViewById(R.id.layoutSeat);
        final LinearLayout containerSeat = new LinearLayout(this);
        LinearLayout.LayoutParams laySeat = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerSeat.setOrientation(LinearLayout.VERTICAL);
        containerSeat.setLayoutParams(laySeat);
        containerSeat.setPadding(spasiSeat*8,spasiSeat*8,spasiSeat*8,spasiSeat*8);
        layoutSeat.addView(containerSeat);
        LinearLayout rowSeat = null;
        // running seat number, used as the view id
        int noKursi = 0;
        int noAlfaBed = 0;
        // Row number: incremented by each '/', then reset to 0 by the header cells. In the given
        // string, the first '/' sets it to 1 and the header Q cells zero it, so the next '/' makes
        // the first seat row 1.
        int noAngka = 0;
        // Every character read so far, including the current one; used only for the row-background
        // test below.
        StringBuilder cek = new StringBuilder();
        for (int i = 0; i < seats.length(); i++) {
            cek.append(seats.charAt(i));
            if (seats.charAt(i) == '/') {
                rowSeat = new LinearLayout(this);
                rowSeat.setOrientation(LinearLayout.HORIZONTAL);
                // True only for a row started before any seat and before any Q is read. With the
                // given string, only the leading '/' qualifies, so the header row is white.
                if(noKursi==0 && !cek.toString().contains("Q"))
                    rowSeat.setBackgroundColor(Color.WHITE);

                containerSeat.addView(rowSeat);
                noAngka++;
            } else if (seats.charAt(i) == 'U') {
                noAlfaBed++;
                noKursi++;

                final TextView btnSeat = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeSeat, sizeSeat);
                layoutParams.setMargins(spasiSeat, spasiSeat, spasiSeat, spasiSeat);
                btnSeat.setLayoutParams(layoutParams);
                btnSeat.setPadding(0,0,0,spasiSeat*2);
                btnSeat.setId(noKursi);
                btnSeat.setGravity(Gravity.CENTER);
                btnSeat.setBackgroundResource(R.drawable.ic_seats_booked);
                btnSeat.setTextColor(Color.WHITE);
                btnSeat.setTag(usedCode);
                // Label is column letter plus row, so the first seat in row 5 reads "A5".
                btnSeat.setText(words[noAlfaBed-1]+noAngka);
                btnSeat.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
                rowSeat.addView(btnSeat);

                seat.add(btnSeat);
                btnSeat.setOnClickListener(this);

                // After column D the counter wraps, so the next seat in the row starts again at A.
                if(noAlfaBed ==4){
                    noAlfaBed = 0;
                }

            }else if(seats.charAt(i) == 'A') {
                noAlfaBed++;
                noKursi++;

                final TextView btnSeat = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeSeat, sizeSeat);
                layoutParams.setMargins(spasiSeat, spasiSeat, spasiSeat, spasiSeat);
                btnSeat.setLayoutParams(layoutParams);
                btnSeat.setPadding(0,0,0,spasiSeat*2);
                btnSeat.setId(noKursi);
                btnSeat.setGravity(Gravity.CENTER);
                btnSeat.setBackgroundResource(R.drawable.ic_seats_book);
                btnSeat.setText(words[noAlfaBed-1]+noAngka);
                btnSeat.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
                btnSeat.setTextColor(Color.BLACK);
                btnSeat.setTag(availableCode);
                rowSeat.addView(btnSeat);

                seat.add(btnSeat);
                btnSeat.setOnClickListener(this);

                if(noAlfaBed ==4){
                    noAlfaBed = 0;
                }

            }else if(seats.charAt(i) == 'R'){

                noAlfaBed++;
                noKursi++;
                final TextView btnSeat = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeSeat, sizeSeat);
                layoutParams.setMargins(spasiSeat, spasiSeat, spasiSeat, spasiSeat);
                btnSeat.setLayoutParams(layoutParams);
                btnSeat.setPadding(0,0,0,spasiSeat*2);
                btnSeat.setId(noKursi);
                btnSeat.setGravity(Gravity.CENTER);
                btnSeat.setBackgroundResource(R.drawable.ic_seats_reserved);
                btnSeat.setText(words[noAlfaBed-1]+noAngka);
                btnSeat.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
                btnSeat.setTextColor(Color.WHITE);
                btnSeat.setTag(bookingCode);
                rowSeat.addView(btnSeat);

                seat.add(btnSeat);
                btnSeat.setOnClickListener(this);

                if(noAlfaBed ==4){
                    noAlfaBed = 0;
                }

            }else if(seats.charAt(i) == '_'){

                final TextView btnSeat = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeSeat, sizeSeat);
                layoutParams.setMargins(spasiSeat, spasiSeat, spasiSeat, spasiSeat);
                btnSeat.setLayoutParams(layoutParams);
                btnSeat.setBackgroundColor(Color.TRANSPARENT);
                btnSeat.setGravity(Gravity.CENTER);
                // Header aisle cells stay blank because noAngka is 0 there; seat rows show their
                // number between the two seat pairs.
                if(noAngka != 0)
                    btnSeat.setText(String.valueOf(noAngka));
                rowSeat.addView(btnSeat);



            }else{
                final TextView btnSeat = new TextView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeSeat, sizeSeat);
                layoutParams.setMargins(spasiSeat, spasiSeat, spasiSeat, spasiSeat);
                btnSeat.setLayoutParams(layoutParams);
                btnSeat.setGravity(Gravity.CENTER);
                // Header cells print the current letter and then advance the counter, wrapping
                // after index 3. In "QQ_QQ" this prints A, B, then C, D, and leaves the counter at
                // 0 for the first seat row.
                btnSeat.setText(words[noAlfaBed]);
                rowSeat.addView(btnSeat);


                if(noAlfaBed ==3){
                    noAlfaBed = 0;
                } else {
                    noAlfaBed++;
                }
                // Header cells zero the row number, so the first '/' after the header makes the
                // first seat row 1 instead of 2.
                noAngka = 0;
            }
        }

    }
    @Override
    public void onClick(View v) {

        TextView sChosen = (TextView) v;

        // Only seat cells get this listener, and each carries an Integer tag, so the cast matches
        // what onCreate set.
        if((Integer)  v.getTag() == availableCode){

            // A second tap on a selected available seat removes its id from strSeat and restores
            // the free icon; otherwise the id is appended and the selected icon is shown.
            if(strSeat.contains((v.getId()+","))){
                strSeat = strSeat.replace((v.getId()+","),"");
                v.setBackgroundResource(R.drawable.ic_seats_book);
            }else {
                strSeat = strSeat + (v.getId() + ",");
                v.setBackgroundResource(R.drawable.ic_seats_selected);
            }
        }else if ((Integer)  v.getTag() == usedCode){

            Toast.makeText(this, "Seat " + sChosen.getText().toString() + " is Booked", Toast.LENGTH_SHORT).show();

        }else if ((Integer)  v.getTag() == bookingCode){

            Toast.makeText(this, "Seat " + sChosen.getText().toString() + " is Reserved", Toast.LENGTH_SHORT).show();

        }
    }
}
