/*
 * Shows one saved reading passed in through Intent extras: the name, gender, work, relation and
 * birth date go straight into text views, and the image extra is decoded from Base64 into the
 * ImageView. When the reading extra is exactly "@", the value ChoixReaderActivity posts for a new,
 * unread request, a fixed waiting message is shown instead of the reading text.
 */
package com.normefen.coffee;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DetailActivity extends BaseActivity {
    TextView gender,travail,relation,datenaissance,reading,nom;
    ImageView img;
    String n,g,d,t,readingText,rd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentEventView = inflater.inflate(R.layout.activity_detail, null, false);
        content.addView(contentEventView, 0);
        nom=findViewById(R.id.nom);
        gender=findViewById(R.id.gender);
        travail=findViewById(R.id.travail);
        relation=findViewById(R.id.relation);
        datenaissance=findViewById(R.id.datenaissance);
        reading=findViewById(R.id.reading);
        img=findViewById(R.id.img);
        title.setText("التفاصيل");

        Intent i = getIntent();
        if (i!=null){

            nom.setText(i.getStringExtra("nom"));
            gender.setText(i.getStringExtra("gender"));
            travail.setText(i.getStringExtra("travail"));
            relation.setText(i.getStringExtra("relation"));
            datenaissance.setText(i.getStringExtra("datenaissance"));
            readingText=i.getStringExtra("reading");

            // matches("@") requires the whole string to be "@"; a reading extra that merely
            // contains "@" is displayed as is, and the extra must be present for this check to
            // run.
            if (readingText.matches("@")){
                reading.setText("الأخت قارئة الفنجان مشغولة الآن بقرائة الفناجين الأخرى ستأخذ قرائتك فترة قصيرة من الوقت    \n " +
                        "\n " +
                        "إذا شاهدت مقطع فيديو قصير ،ستفسر الأخت قارئة الفنجان فنجانك قبل أي أحد آخر");
            }else {
                reading.setText(i.getStringExtra("reading"));
            }
            // If the decoded bytes are not an image, decodeByteArray returns null and the
            // ImageView is left empty.
            byte[] decodedBytes = Base64.decode(i.getStringExtra("img"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            img.setImageBitmap(bitmap);
        }

    }
}
